package app.camera.util;

/**
 * An effect with its own controls, added to the effect tab of the sliders panel.
 */
public interface EffectControls {
    void addSliders(Presenter presenter);
}
