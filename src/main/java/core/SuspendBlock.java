/*
 * A coroutine body that waits the tracker's watchdog timeout, then, if the page's content is still
 * not visible, classifies the page with a DOM probe. It runs as the same label-driven state
 * machine as the other suspend lambdas: e copies it through k and starts m, which suspends once in
 * delay. m returns as soon as the probe is sent; the report and the tracker's timeout callback run
 * later, inside the evaluateJavascript callback.
 */
package core;

import app.bridge.WebPageTracker;
import app.solnetec.SolneTecEffect;

import android.util.Log;
import android.webkit.WebView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.DelayKt;

import org.json.JSONObject;

/**
 * The load watchdog: after watchdogTimeoutMs, if the page's content is still not visible, probes the page's DOM
 * (the white-screen check), reports the result and calls the tracker's silent-timeout callback.
 */
public final class SuspendBlock extends k4.i_2 implements r4.e {
    /** Evaluated in the page; its keys are the ones WebPageTracker.parseDomProbe reads. */
    public static final String DOM_PROBE = "(function(){try{var b=document.body;return {readyState:document.readyState,"
            + "bodyChildren:b?b.children.length:-1,bodyTextLength:b?(b.innerText||'').trim().length:-1,"
            + "documentHeight:document.documentElement?document.documentElement.scrollHeight:-1,"
            + "titleLength:(document.title||'').length};}catch(e){return {error:String(e)};}})()";

    public final int id;
    public int label;
    public final WebPageTracker tracker;
    public final String url;

    public SuspendBlock(WebPageTracker tracker, String url, Continuation continuation, int id) {
        super(2, continuation);
        this.tracker = tracker;
        this.url = url;
        this.id = id;
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new SuspendBlock(this.tracker, this.url, completion, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((SuspendBlock) k((Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (this.label) {
            case 0:
                g.a_2.b0(result);
                this.label = 1;
                // The timeout is read from the tracker when the wait begins, so changing it
                // afterwards does not affect a wait already started.
                if (DelayKt.delay(this.tracker.watchdogTimeoutMs, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                g.a_2.b0(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        WebPageTracker tracker = this.tracker;
        synchronized (tracker) {
            // Checked under the tracker's lock; a visible page ends the watchdog without logging
            // or reporting.
            if (tracker.contentVisible) {
                return e4.n_2.a;
            }
        }
        Log.i("SolneTecTracker", "Watchdog timeout url=" + this.url);
        WebView view = ((SolneTecEffect) tracker.config).owner.webView;
        String failedUrl = this.url;
        view.evaluateJavascript(DOM_PROBE, detail -> {
            String status;
            try {
                JSONObject probe = new JSONObject(detail);
                // A page with neither text nor child elements counts as white:
                // {"bodyChildren":3,"bodyTextLength":0} gives content_not_visible, while an
                // {error:...} result lacks both keys, defaults them to 0 and gives white_screen. A
                // result that is not a JSON object, such as "null", throws and gives probe_failed.
                status = probe.optInt("bodyTextLength", 0) <= 0 && probe.optInt("bodyChildren", 0) <= 0 ? "white_screen" : "content_not_visible";
            } catch (Exception e) {
                status = "probe_failed";
            }
            tracker.reportSolneTecCheck(failedUrl, status, detail, "silent_timeout");
            // Runs after the report for every outcome, probe_failed included.
            tracker.config.f("watchdog_timeout");
        });
        return e4.n_2.a;
    }
}
