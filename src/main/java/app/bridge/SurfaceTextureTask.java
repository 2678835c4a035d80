/*
 * Handles the view's SurfaceTexture events on the GL thread. Kind 0 sets up EGL on the new texture
 * at its size, then asks the media thread to attach the renderer's video surface to the player.
 * Every other kind passes the new size on to the renderer's viewport.
 */
package app.bridge;

import actions.SplashAction;

import android.graphics.SurfaceTexture;

/** GL thread work for the view's SurfaceTexture: 0 it became available, 1 its size changed. */
public final class SurfaceTextureTask implements Runnable {
    public final int height;
    public final int kind;
    public final SplashVideoView owner;
    public final SurfaceTexture texture;
    public final int width;

    public SurfaceTextureTask(SplashVideoView splashVideoView, SurfaceTexture surfaceTexture, int width, int height, int kind) {
        this.owner = splashVideoView;
        this.texture = surfaceTexture;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SplashVideoView splashVideoView = this.owner;
        switch (this.kind) {
            case 0:
                try {
                    // If initEgl throws, no attach is posted, and the failure is reported with
                    // what -1 and extra 0.
                    splashVideoView.initEgl(this.texture, this.width, this.height);
                    // The renderer's surface exists now: the media thread hands it to the player.
                    splashVideoView.mediaHandler.post(new SplashAction(3, splashVideoView, null));
                } catch (Exception e) {
                    splashVideoView.reportPlaybackError(-1, 0, e);
                }
                break;
            default:
                // The null GL10 is fine here, since onSurfaceChanged uses only GLES20 with the
                // context current on this thread.
                splashVideoView.videoRenderer.onSurfaceChanged(null, this.width, this.height);
                break;
        }
    }
}
