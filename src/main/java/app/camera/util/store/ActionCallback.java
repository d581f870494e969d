package app.camera.util.store;

/** Called back once an interstitial point is passed. */
public interface ActionCallback {
    void onAction();
}
