/*
 * A coroutine body that, launched with the controller's watchdog id at a risky start, sleeps 3.5 s
 * and then reloads the page once unless the load has moved on. It runs as a suspend-lambda state
 * machine: e builds a fresh copy through k and runs m, which suspends in delay and re-enters
 * through label once the wait ends. After the wait it compares ids, reads the tracker's visibility
 * under the tracker's lock and asks rebuilding; any one of these ends the run with only a log
 * line.
 */
package app.webscreen;

import app.util.UrlUtils;
import app.webclient.WebLoadController;

import android.util.Log;
import android.webkit.WebView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.DelayKt;

/** The startup blank-screen guard: 3.5 s after a high-risk start, reloads once with "_wr=1" if that load still shows nothing. */
public final class StartupGuardEffect extends k4.i_2 implements r4.e {
    public final WebLoadController controller;
    /**
     * 0 before the delay, 1 once resumed after it; any other value throws.
     */
    public int label;
    /**
     * Snapshot of controller.watchdogId at launch; a newer start changes the controller's id and
     * turns this run into a skip.
     */
    public final int watchdogId;

    public StartupGuardEffect(int watchdogId, WebLoadController controller, Continuation continuation) {
        super(2, continuation);
        this.watchdogId = watchdogId;
        this.controller = controller;
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new StartupGuardEffect(this.watchdogId, this.controller, completion);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((StartupGuardEffect) k((Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (this.label) {
            case 0:
                g.a_2.b0(result);
                this.label = 1;
                // On suspension m returns the marker and is called again with label 1 when the
                // delay ends.
                if (DelayKt.delay(3500L, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                g.a_2.b0(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        WebLoadController controller = this.controller;
        boolean visible;
        synchronized (controller.tracker) {
            visible = controller.tracker.contentVisible;
        }
        if (controller.watchdogId != this.watchdogId || visible || Boolean.TRUE.equals(controller.rebuilding.invoke())) {
            Log.i("webTrace", "startupBlankGuard skip watchdogId=" + this.watchdogId + " current=" + controller.watchdogId + " contentVisible=" + visible);
            return e4.n_2.a;
        }
        String target = UrlUtils.appendQuery(UrlUtils.normalize((String) controller.currentUrl.invoke()), "_wr", "1");
        Log.i("webTrace", "startupBlankGuard reload url=" + target);
        ((WebView) controller.webView.invoke()).loadUrl(target);
        return e4.n_2.a;
    }
}
