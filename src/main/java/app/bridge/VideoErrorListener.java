/*
 * Routes MediaPlayer errors to the owner's one-shot reportPlaybackError. Returning true marks the
 * error as handled, so MediaPlayer does not also call its completion listener.
 */
package app.bridge;

import android.media.MediaPlayer;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final SplashVideoView owner;

    public VideoErrorListener(SplashVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.owner.reportPlaybackError(what, extra, null);
        return true;
    }
}
