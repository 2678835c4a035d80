/*
 * When run, delivers a playback failure's what and extra codes to the owner's callbacks; run does
 * the same for every kind.
 */
package app.bridge;

/** Kind 0: hands a failure to the callbacks (main thread). */
public final class PlaybackFailureTask implements Runnable {
    public final int extra;
    public final int kind;
    public final SplashVideoView owner;
    public final int what;

    public PlaybackFailureTask(SplashVideoView splashVideoView, int what, int extra, int kind) {
        this.owner = splashVideoView;
        this.what = what;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.owner.callbacks.onFailed(this.what, this.extra);
    }
}
