package timers;

import android.media.MediaPlayer;

import app.bridge.SplashVideoView;

/**
 * Kind 11, the splash timeout (main thread): a clip that has neither completed nor failed by now is
 * stopped and fails.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final SplashVideoView owner;

    public DelayedAction(int kind, SplashVideoView splashVideoView) {
        this.kind = kind;
        this.owner = splashVideoView;
    }

    @Override
    public final void run() {
        SplashVideoView splashVideoView = this.owner;
        if (splashVideoView.playbackCompleted || splashVideoView.errorReported.get()) {
            return;
        }
        splashVideoView.mediaHandler.post(splashVideoView.stopTask);
        splashVideoView.reportPlaybackError(MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0, null);
    }
}
