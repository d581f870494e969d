package app.camera.util.store;

/** Called back once an interstitial point is passed, to finish the screen. */
public interface FinishCallback {
    void onFinished();
}
