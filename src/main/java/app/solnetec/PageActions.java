/*
 * Groups the no-argument actions on one WebScreenModel, chosen by actionId. Action 0 is the manual
 * retry: it builds a cache-busted copy of the page URL. When a failed load left recovery pending,
 * it rebuilds the WebView; otherwise it navigates to the route mapped from that URL. Action 4
 * marks content visible, and action 5 resolves the page URL. The remaining actions read single
 * fields such as the web view, bridge, client adapters or the rebuilding flags.
 */
package app.solnetec;

import app.bridge.CacheBuster;
import app.bridge.JsBridgeManager;
import app.bridge.WebPageTracker;
import app.util.UrlUtils;
import app.webscreen.WebErrorKind;
import app.webscreen.WebPageUiState;
import app.webscreen.WebScreenModel;

import android.util.Log;

import org.json.JSONObject;

public final class PageActions implements r4.a_2 {
    public final int actionId;
    public final WebScreenModel owner;

    public PageActions(WebScreenModel webScreenModel, int actionId) {
        this.actionId = actionId;
        this.owner = webScreenModel;
    }

    @Override
    public final Object a() {
        // JSONObject.put can throw the checked JSONException; the catch below lets it escape
        // without a throws clause.
        try {
            switch (this.actionId) {
                case 0:
                    WebScreenModel webScreenModel = this.owner;
                    WebPageTracker webPageTracker = webScreenModel.webTracker;
                    // Incremented before logging, so the first retry reports retryCount=1.
                    int retryCount = ++webScreenModel.retryCount;
                    WebScreenModel.logWebViewSnapshot("retry", webScreenModel.webView, "retryCount=" + retryCount);
                    String cacheBustKey = String.valueOf(System.currentTimeMillis());
                    String pageUrl = webScreenModel.currentUrl;
                    // An empty currentUrl falls back to the WebView's URL, and to initialUrl when
                    // that is null; action 5 uses the same chain.
                    if (pageUrl.length() == 0) {
                        String url = webScreenModel.webView.getUrl();
                        pageUrl = url == null ? webScreenModel.initialUrl : url;
                    }
                    String normalized = UrlUtils.normalize(pageUrl);
                    s4.h_2.e(normalized, "url");
                    s4.h_2.e(cacheBustKey, "cacheBustKey");
                    // The current millisecond time as the _t value makes each retry URL differ
                    // from the previous one, e.g. key 1700000000000 becomes the value of _t.
                    String target = UrlUtils.appendQuery(normalized, "_t", cacheBustKey);
                    Log.i("webTrace", "retry loadUrl=" + target);
                    // After a failed load the page is rebuilt instead of reloaded in place.
                    if (webScreenModel.recoveryPending) {
                        int count = webScreenModel.retryCount;
                        webPageTracker.getClass();
                        s4.h_2.e(target, "retryUrl");
                        // The event carries the tracker's trace id with the exact retry URL and
                        // count, tying this retry to its trace.
                        JSONObject event = webPageTracker.buildEventProps();
                        event.put("trace_id", webPageTracker.traceId);
                        event.put("retry_url", target);
                        event.put("retry_count", count);
                        WebPageTracker.trackEvent("retry_page_button_click", event);
                        webPageTracker.stopWatchdog();
                        webScreenModel.currentUrl = target;
                        // Both flags are cleared before the rebuild, so action 2 reports false
                        // once the retry has started.
                        webScreenModel.rebuilding = false;
                        webScreenModel.recoveryPending = false;
                        webScreenModel.loadController.timedOut = false;
                        kotlinx.coroutines.flow.MutableStateFlow mutableState = webScreenModel.uiState;
                        // Compare-and-set loop: if another update lands first, the copy is rebuilt
                        // from the newer state and tried again, so that update is kept.
                        while (true) {
                            Object value = mutableState.getValue();
                            WebPageUiState webPageUiState = (WebPageUiState) value;
                            s4.h_2.e(webPageUiState, "$this$setState");
                            if (mutableState.compareAndSet(value, WebPageUiState.copy(webPageUiState, 0.0f, true, WebErrorKind.LOADING, false, null, 16))) {
                                break;
                            }
                        }
                        webScreenModel.rebuildWebView(target, "manualRetry");
                    } else {
                        // Unlike the rebuild path, this one marks the URL in CacheBuster and
                        // leaves uiState and the load controller's timedOut flag untouched.
                        webPageTracker.stopWatchdog();
                        webScreenModel.currentUrl = target;
                        CacheBuster.markReload(target);
                        webScreenModel.rebuilding = false;
                        webScreenModel.recoveryPending = false;
                        webScreenModel.appNavigator.navigate(webScreenModel.routeMapper.map(target), true);
                    }
                    return e4.n_2.a;
                case 1:
                    return this.owner.webView;
                case 2:
                    // True while either a rebuild or a recovery is pending.
                    return Boolean.valueOf(this.owner.rebuilding || this.owner.recoveryPending);
                case 3:
                    return ((WebPageUiState) this.owner.uiState.getValue()).contentVisible;
                case 4:
                    WebScreenModel webScreenModel2 = this.owner;
                    WebPageTracker webPageTracker2 = webScreenModel2.webTracker;
                    // The tracker flag is written under the tracker's own lock; the UI state then
                    // uses the same compare-and-set loop as retry.
                    synchronized (webPageTracker2) {
                        webPageTracker2.contentVisible = true;
                    }
                    kotlinx.coroutines.flow.MutableStateFlow mutableState2 = webScreenModel2.uiState;
                    while (true) {
                        Object value2 = mutableState2.getValue();
                        WebPageUiState webPageUiState2 = (WebPageUiState) value2;
                        s4.h_2.e(webPageUiState2, "$this$setState");
                        if (mutableState2.compareAndSet(value2, WebPageUiState.copy(webPageUiState2, 0.0f, false, null, true, null, 23))) {
                            // Returns from inside the loop once the swap succeeds.
                            return e4.n_2.a;
                        }
                    }
                case 5:
                    WebScreenModel webScreenModel3 = this.owner;
                    String pageUrl2 = webScreenModel3.currentUrl;
                    if (pageUrl2.length() == 0) {
                        String url2 = webScreenModel3.webView.getUrl();
                        pageUrl2 = url2 == null ? webScreenModel3.initialUrl : url2;
                    }
                    // Unlike retry, the normalized URL is returned without the _t cache-bust
                    // parameter.
                    return UrlUtils.normalize(pageUrl2);
                case 6:
                    return this.owner.webView;
                case 7:
                    return this.owner.webView;
                case 8:
                    JsBridgeManager jsBridgeManager = this.owner.jsBridgeManager;
                    if (jsBridgeManager != null) {
                        return jsBridgeManager.webViewBridge;
                    }
                    // Null when no bridge manager exists; the manager's bridge may itself be null.
                    return null;
                case 9:
                    return this.owner.webView;
                case 10:
                    return this.owner.currentUrl;
                case 11:
                    return this.owner.rebuilding;
                case 12:
                    return this.owner.webView;
                case 13:
                    return this.owner.jsBridgeManager;
                case 14:
                    return this.owner.webViewClientAdapter;
                // Any actionId outside 0 to 14 returns the chrome client adapter.
                default:
                    return this.owner.chromeClientAdapter;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
