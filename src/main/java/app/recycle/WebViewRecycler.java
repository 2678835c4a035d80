package app.recycle;

import app.bridge.TraceLogger;

import android.util.Log;
import android.webkit.WebView;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/** Decides when the current view's page counts as visible and marks it, once per view. */
public final class WebViewRecycler {
    public final CoroutineScope scope;
    public final r4.a_2 webView;
    public final r4.a_2 rebuildingOrRecovering;
    public final r4.a_2 contentVisible;
    public final r4.a_2 markContentVisible;
    public final Function0Ref traceProps;
    public final r4.a_2 currentUrl;
    public boolean marked;

    public WebViewRecycler(CoroutineScope scope, r4.a_2 webView, r4.a_2 rebuildingOrRecovering, r4.a_2 contentVisible, r4.a_2 markContentVisible, Function0Ref traceProps, r4.a_2 currentUrl) {
        this.scope = scope;
        this.webView = webView;
        this.rebuildingOrRecovering = rebuildingOrRecovering;
        this.contentVisible = contentVisible;
        this.markContentVisible = markContentVisible;
        this.traceProps = traceProps;
        this.currentUrl = currentUrl;
    }

    /** A new view is coming: its content has not shown yet. */
    public final void reset() {
        this.marked = false;
    }

    /**
     * The page committed its first frame, or finished at full progress: its content counts as visible,
     * unless the signal comes from a view that is no longer current or a rebuild or recovery is under way.
     */
    public final void onContentSignal(WebView view, String signal, int progress) {
        if (this.marked || view != this.webView.a() || Boolean.TRUE.equals(this.rebuildingOrRecovering.a())) {
            return;
        }
        if (!"commit_visible".equals(signal) && progress < 100) {
            return;
        }
        this.marked = true;
        boolean wasVisible = Boolean.TRUE.equals(this.contentVisible.a());
        this.markContentVisible.a();
        try {
            JSONObject props = (JSONObject) this.traceProps.invoke();
            props.put("stage", "content_visible");
            props.put("signal", signal);
            props.put("url", this.currentUrl.a());
            props.put("webview_hash", System.identityHashCode(view));
            props.put("was_visible", wasVisible);
            TraceLogger.log("webview_content_visible", props);
        } catch (Exception e) {
            Log.w("webTrace", "content visible trace failed", e);
        }
    }
}
