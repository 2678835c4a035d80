/*
 * Releases the held SurfaceTexture when run, so the release can be posted as a Runnable to another
 * thread.
 */
package jobs;

import android.graphics.SurfaceTexture;

/** Kind 2 releases the texture; run on SplashVideoView.releaseExecutor. */
public final class SurfaceAction implements Runnable {
    public final int kind;
    public final SurfaceTexture texture;

    public SurfaceAction(int kind, SurfaceTexture surfaceTexture) {
        this.kind = kind;
        this.texture = surfaceTexture;
    }

    @Override
    public final void run() {
        this.texture.release();
    }
}
