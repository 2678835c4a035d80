package app.webclient;

import app.monitor.BackState;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/** The page's side of back handling: its intercept, and the exit requests it confirms. */
public final class JsBridgeHandler {
    public BackState backState;
    public final r4.a_2 bridgeProvider;
    public final Context context;
    public kotlinx.coroutines.Job exitJob;
    public int exitAttempts;
    public String exitRequestId;
    public long exitRequestedAt;
    public final kotlinx.coroutines.CoroutineScope scope;

    public JsBridgeHandler(Context context, kotlinx.coroutines.CoroutineScope scope, r4.a_2 bridgeProvider) {
        this.context = context;
        this.scope = scope;
        this.bridgeProvider = bridgeProvider;
        this.backState = new BackState();
    }

    /** Enabled, back asks the page to confirm the exit, for ttlMs if given. */
    public final Map setIntercept(boolean enabled, String reason, Long ttlMs) {
        Log.i("JsBridgeHandler", "setIntercept enabled=" + enabled + " reason=" + reason + " ttlMs=" + ttlMs);
        this.backState = enabled ? new BackState(true, ttlMs == null ? null : Long.valueOf(SystemClock.elapsedRealtime() + ttlMs.longValue())) : new BackState();
        return f4.x_2.N(new kotlin.Pair("enabled", Boolean.valueOf(enabled)));
    }

    public final Map clear() {
        this.backState = new BackState();
        return f4.x_2.N(new kotlin.Pair("enabled", Boolean.FALSE));
    }

    /** True, and the activity finishes, only for the exit request still pending. */
    public final boolean confirmExitApp(String requestId) {
        String pending = this.exitRequestId;
        if (pending == null || !pending.equals(requestId)) {
            return false;
        }
        this.exitRequestId = null;
        ((Activity) this.context).finish();
        return true;
    }
}
