/*
 * Runs one step of the splash view's work, chosen by kind, on the thread the view posted it to.
 * Each step reads or changes the view's shared player, renderer and playback flags. Kinds 5 and 6
 * do nothing after release, and 5 acts only once, so a late or repeated completion reaches no
 * callback. Kind 7 draws one frame with the view's EGL surface and schedules the next while
 * playing, which keeps frames flowing until playback stops.
 */
package app.bridge;

import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.os.SystemClock;

/**
 * The view's posted work. Media thread: 0 releases the player, 8 stops it, 9 detaches its surface.
 * GL thread: 3 a video frame arrived, 4 final teardown, 7 renders one frame. Main thread: 5 the clip
 * completed, 6 playback started.
 */
public final class SplashVideoTask implements Runnable {
    public final int kind;
    public final SplashVideoView owner;

    public SplashVideoTask(SplashVideoView splashVideoView, int kind) {
        this.kind = kind;
        this.owner = splashVideoView;
    }

    @Override
    public final void run() {
        SplashVideoView splashVideoView = this.owner;
        // Read once before the switch; kind 0 then clears the field so later steps find no player.
        MediaPlayer mediaPlayer = splashVideoView.player;
        switch (this.kind) {
            case 0:
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                splashVideoView.player = null;
                break;
            case 3:
                // Set before scheduling, so the draw that follows latches the new frame.
                splashVideoView.videoRenderer.frameAvailable = true;
                splashVideoView.scheduleFrame();
                break;
            case 4:
                // EGL is released first, on the GL thread that owns it, before that thread is told
                // to quit.
                splashVideoView.releaseEgl();
                // quitSafely: the media thread still runs the player release queued before this.
                splashVideoView.mediaThread.quitSafely();
                splashVideoView.glThread.quitSafely();
                break;
            case 5:
                if (splashVideoView.released || splashVideoView.playbackCompleted) {
                    return;
                }
                splashVideoView.playbackCompleted = true;
                splashVideoView.playing = false;
                splashVideoView.callbacks.onCompleted();
                break;
            case 6:
                if (splashVideoView.released) {
                    return;
                }
                splashVideoView.playing = true;
                splashVideoView.callbacks.onStarted();
                splashVideoView.eventSink.onEvent("splash_video_started");
                splashVideoView.reporter.reportStarted(splashVideoView.playStartUptimeMs);
                // The timeout counts from when playback actually starts, for config.timeoutMs
                // milliseconds.
                splashVideoView.mainHandler.postDelayed(splashVideoView.timeoutTask, splashVideoView.config.timeoutMs);
                break;
            case 7:
                splashVideoView.videoRenderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(splashVideoView.eglDisplay, splashVideoView.eglSurface);
                splashVideoView.lastFrameUptimeMs = SystemClock.uptimeMillis();
                // Cleared after the swap so scheduleFrame can post the next draw; while playing,
                // each draw schedules another.
                splashVideoView.frameScheduled = false;
                if (splashVideoView.playing) {
                    splashVideoView.scheduleFrame();
                }
                break;
            case 8:
                splashVideoView.playing = false;
                if (mediaPlayer != null) {
                    // Only stops the player; releasing it is left to kind 0.
                    mediaPlayer.stop();
                }
                break;
            case 9:
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                break;
            default:
                break;
        }
    }
}
