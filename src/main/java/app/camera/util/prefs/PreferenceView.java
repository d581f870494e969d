package app.camera.util.prefs;

/**
 * A setting control that loads, resets and refreshes its value from SharedPreferences.
 */
public interface PreferenceView {
    void initialize();

    void resetToDefault();

    void loadFromPreferences();

    void refresh();
}
