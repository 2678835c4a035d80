package ui;

import android.os.SystemClock;
import android.util.Log;

import app.bridge.SplashVideoView;

/** Kind 1, run on the GL thread when the first video frame is drawn: logs how long it took from start. */
public final class ViewCallback implements r4.a_2 {
    public final int kind;
    public final SplashVideoView owner;

    public ViewCallback(SplashVideoView splashVideoView, int kind) {
        this.kind = kind;
        this.owner = splashVideoView;
    }

    @Override
    public final Object a() {
        SplashVideoView splashVideoView = this.owner;
        Log.i(splashVideoView.logTag, "first frame after " + (SystemClock.uptimeMillis() - splashVideoView.playStartUptimeMs) + " ms");
        return e4.n_2.a;
    }
}
