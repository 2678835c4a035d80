/*
 * Forwards MediaPlayer completion to the owning SplashVideoView by posting a task to its main
 * handler. Completion handling therefore runs on the main thread, not on the player's callback
 * thread.
 */
package app.bridge;

import android.media.MediaPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SplashVideoView owner;

    public VideoCompletionListener(SplashVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SplashVideoView splashVideoView = this.owner;
        splashVideoView.mainHandler.post(new SplashVideoTask(splashVideoView, 5));
    }
}
