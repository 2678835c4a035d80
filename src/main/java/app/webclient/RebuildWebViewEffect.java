/*
 * A coroutine body that, when run, detaches the old WebView from its parent, stops its loading,
 * destroys it and then logs a "webview_rebuild" trace for that stage. k makes a fresh instance
 * with the same captured values bound to a completion; e builds one with k and runs its m at once.
 * The trace holds the identity hashes of the old view and of the view currentView gives, so the
 * log shows whether they differ.
 */
package app.webclient;

import app.bridge.TraceLogger;
import app.recycle.Function0Ref;

import android.view.ViewGroup;
import android.webkit.WebView;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/** After a rebuild, on the main thread: takes the old view out of its parent and destroys it, tracing that stage. */
public final class RebuildWebViewEffect extends k4.i_2 implements r4.e {
    /**
     * The view being replaced; after m it is destroyed and must not be used again.
     */
    public final WebView oldView;
    public final Function0Ref traceProps;
    public final String reason;
    public final String targetUrl;
    public final r4.a_2 currentView;

    public RebuildWebViewEffect(WebView oldView, Function0Ref traceProps, String reason, String targetUrl, r4.a_2 currentView, Continuation continuation) {
        super(2, continuation);
        this.oldView = oldView;
        this.traceProps = traceProps;
        this.reason = reason;
        this.targetUrl = targetUrl;
        this.currentView = currentView;
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new RebuildWebViewEffect(this.oldView, this.traceProps, this.reason, this.targetUrl, this.currentView, completion);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((RebuildWebViewEffect) k((Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        try {
            WebView oldView = this.oldView;
            // Detached before destroy so that the destroyed view does not stay in the view tree.
            if (oldView.getParent() instanceof ViewGroup) {
                ((ViewGroup) oldView.getParent()).removeView(oldView);
            }
            oldView.stopLoading();
            oldView.destroy();
            // Each run gets its property object from traceProps and adds this stage's fields to
            // it.
            JSONObject props = (JSONObject) this.traceProps.invoke();
            props.put("stage", "old_webview_destroyed");
            props.put("reason", this.reason);
            props.put("target_url", this.targetUrl);
            props.put("old_webview_hash", System.identityHashCode(oldView));
            // Identity hash of whatever currentView returns at this moment, not of a view captured
            // at construction.
            props.put("new_webview_hash", System.identityHashCode(this.currentView.a()));
            TraceLogger.log("webview_rebuild", props);
            return e4.n_2.a;
        } catch (org.json.JSONException e) {
            // A JSONException from put is rethrown unchecked, so the coroutine fails instead of
            // returning.
            throw new IllegalStateException(e);
        }
    }
}
