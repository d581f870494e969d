package app.camera.util.settings;

/**
 * A setting control that keeps its value in SharedPreferences.
 */
public interface SettingsPersistable {
    void resetToDefault();

    void loadFromPrefs();

    void onPrepare();

    void onFinish();
}
