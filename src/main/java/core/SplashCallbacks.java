package core;

/** What the splash reports to its host, always on the main thread. */
public interface SplashCallbacks {
    void onStarted();

    void onCompleted();

    /** what is MediaPlayer's error code, -1 for a local failure, -110 for the timeout. */
    void onFailed(int what, int extra);
}
