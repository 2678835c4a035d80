/*
 * Kotlin Function0 callback that SplashVideoView hands to its renderer, where kind picks the
 * action. Kind 0 posts a task to the view's GL thread; any other kind restamps playStartUptimeMs
 * with the current uptime. Every call returns Unit.
 */
package app.bridge;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VideoFrameCallback implements Function0 {
    public final int kind;
    public final SplashVideoView owner;

    public VideoFrameCallback(SplashVideoView splashVideoView, int kind) {
        this.kind = kind;
        this.owner = splashVideoView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SplashVideoView splashVideoView = this.owner;
                splashVideoView.glHandler.post(new SplashVideoTask(splashVideoView, 3));
                break;
            default:
                this.owner.playStartUptimeMs = SystemClock.uptimeMillis();
                break;
        }
        return Unit.INSTANCE;
    }
}
