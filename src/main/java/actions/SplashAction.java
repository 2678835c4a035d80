/*
 * Runs one step of the splash clip's playback, chosen by kind: 4 builds, prepares and starts the
 * MediaPlayer, 3 attaches the renderer's video surface to the player, and 2 releases an old
 * SurfaceTexture. Kinds 3 and 4 share the view's player, prepared flag and renderer surface, so
 * the attach succeeds only once both the prepare and the GL surface exist. Whichever of the two
 * finishes last makes the attach take effect.
 */
package actions;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import app.bridge.SplashVideoView;
import app.bridge.VideoCompletionListener;
import app.bridge.VideoErrorListener;

/**
 * Media thread: 4 sets up, prepares and starts the player (arg is the Context); 3 hands it the
 * renderer's surface once both exist. GL thread: 2 releases the view's old SurfaceTexture (arg).
 */
public final class SplashAction implements Runnable {
    public final Object arg;
    public final int kind;
    public final SplashVideoView owner;

    public SplashAction(int kind, SplashVideoView splashVideoView, Object arg) {
        this.kind = kind;
        this.owner = splashVideoView;
        this.arg = arg;
    }

    @Override
    public final void run() {
        SplashVideoView splashVideoView = this.owner;
        // Kind 2 is handled outside the try, so a failing release is never reported as a playback
        // error.
        if (this.kind == 2) {
            ((SurfaceTexture) this.arg).release();
            return;
        }
        try {
            switch (this.kind) {
                case 4:
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    splashVideoView.player = mediaPlayer;
                    mediaPlayer.setDataSource((Context) this.arg, splashVideoView.videoUri);
                    mediaPlayer.setOnCompletionListener(new VideoCompletionListener(splashVideoView));
                    mediaPlayer.setOnErrorListener(new VideoErrorListener(splashVideoView));
                    // prepare is synchronous and blocks this thread until the player is ready.
                    mediaPlayer.prepare();
                    splashVideoView.prepared = true;
                    // Runs inline rather than posted, so if the GL thread already made its
                    // surface, the attach happens right after prepare.
                    new SplashAction(3, splashVideoView, null).run();
                    // Playback does not wait for the GL thread: a surface made later comes through 3.
                    splashVideoView.startPlayback();
                    return;
                case 3:
                    Surface videoSurface = splashVideoView.videoRenderer.videoSurface;
                    MediaPlayer player = splashVideoView.player;
                    // All three must hold; otherwise this call does nothing, and the later call
                    // from the other side makes the attach.
                    if (splashVideoView.prepared && player != null && videoSurface != null) {
                        player.setSurface(videoSurface);
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // A failure in setup, prepare or setSurface is reported with what -1 and extra 0.
            splashVideoView.reportPlaybackError(-1, 0, e);
        }
    }
}
