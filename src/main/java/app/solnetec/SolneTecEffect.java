/*
 * Single-argument callback on a WebScreenModel. Action 0 serves a DisposableEffect by returning
 * the owner's disposer. Any other action takes a silent-timeout reason, logs it, and posts the
 * load controller's handling of it to the WebView.
 */
package app.solnetec;

import app.effects.EffectDisposers;
import app.webclient.WebLoadController;
import app.tasks.PostRunnable;
import app.webscreen.WebScreenModel;

import android.util.Log;

public final class SolneTecEffect implements ui.TrackerConfig {
    public final int actionId;
    public final WebScreenModel owner;

    public SolneTecEffect(WebScreenModel webScreenModel, int actionId) {
        this.actionId = actionId;
        this.owner = webScreenModel;
    }

    @Override
    public final Object f(Object value) {
        switch (this.actionId) {
            case 0:
                s4.h_2.e((androidx.compose.runtime.DisposableEffectScope) value, "$this$DisposableEffect");
                return new EffectDisposers(3, this.owner);
            default:
                String timeoutReason = (String) value;
                s4.h_2.e(timeoutReason, "it");
                Log.i("SolneTecTracker", "onSilentTimeout: ".concat(timeoutReason));
                WebLoadController webLoadController = this.owner.loadController;
                webLoadController.getClass();
                // View.post queues the work on the main thread's message queue to run after this
                // callback returns, whichever thread reported the timeout.
                this.owner.webView.post(new PostRunnable(8, webLoadController, timeoutReason));
                return e4.n_2.a;
        }
    }
}
