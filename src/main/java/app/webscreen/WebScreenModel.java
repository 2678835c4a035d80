/*
 * Hosts one Android WebView page for a screen and recovers it when loading fails. The constructor
 * builds the helpers and connects their callbacks back to this model: a bridge handler, a view
 * recycler, a page tracker, a domain switcher, a load controller, client and chrome adapters, and
 * a view factory. It then creates and loads the first view. WebView callbacks pass through the
 * adapters into the on* methods, which change a single UI StateFlow through compare-and-set
 * updates and ignore views that are no longer current. Error paths set recoveryPending and either
 * show an error kind or move to another domain. Rebuilds replace the view, count the rebuild in
 * retryCounter, and pass the old view to an effect.
 */
package app.webscreen;

import C4.A_2;
import kotlinx.coroutines.Dispatchers;
import C4.f0_2;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import app.bridge.JsBridgeManager;
import app.bridge.TraceLogger;
import app.bridge.WebPageTracker;
import app.core.AppHolder;
import app.callbacks.Function2Ref;
import app.handlers.NoopHandler;
import app.navigation.AppNavigator;
import app.navigation.RouteMapper;
import app.providers.IntLambda;
import app.recycle.Function0Ref;
import app.recycle.WebViewRecycler;
import app.tracking.AdaptedFunctionRef;
import app.webclient.DomainSwitcher;
import app.webclient.EntryInfo;
import app.webclient.JsBridgeHandler;
import app.webclient.RebuildWebViewEffect;
import app.webclient.WebChromeCallbacks;
import app.webclient.WebChromeClientAdapter;
import app.webclient.WebFileChooser;
import app.webclient.WebLoadController;
import app.webclient.WebViewCallbacks;
import app.webclient.WebViewClientAdapter;
import app.webclient.WebViewFactory;
import app.util.UrlUtils;
import app.webview.AppWebView;
import app.solnetec.PageActions;
import app.solnetec.SolneTecEffect;

import cafe.adriel.voyager.core.model.ScreenModel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class WebScreenModel implements ScreenModel {
    public final AppNavigator appNavigator;
    public JsBridgeManager jsBridgeManager;
    /**
     * Stored when the page enters full screen and cleared by hideFullScreenCustomView before it is
     * used, so each stored callback is notified at most once.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public final DomainSwitcher domainSwitcher;
    public final String initialUrl;
    public final WebLoadController loadController;
    /**
     * Counts rebuilds. Each successful rebuildWebView adds one, and retryCountFlow is the
     * read-only view of it.
     */
    public final MutableStateFlow retryCounter;
    /**
     * Read-only view of uiState for the UI. Only this class writes to uiState, through
     * updateUiState.
     */
    public final StateFlow uiStateFlow;
    public final StateFlow retryCountFlow;
    public final RouteMapper routeMapper;
    public WebFileChooser webFileChooser;
    public final EntryInfo entryInfo;
    public final MutableStateFlow uiState;
    /**
     * The tracked URL that was last loaded. createWebView and loadFallbackUrl set it, and
     * renderer-gone and silent rebuilds reload it.
     */
    public String currentUrl;
    public int lastProgress;
    /**
     * Written into the rebuild traces as retry_count. This plain int is separate from
     * retryCounter.
     */
    public int retryCount;
    /**
     * rebuildWebView sets this to false.
     */
    public boolean rebuilding;
    /**
     * Zero before the first view is built, so the first createWebView call is traced as "initial"
     * and every later call as "rebuild".
     */
    public int webViewCreateCount;
    /**
     * The list handed to the factory. Each new view's bridge manager receives the factory's queue
     * in createWebView.
     */
    public final ArrayList jsBridgeQueue;
    public final JsBridgeHandler jsBridgeHandler;
    public final WebPageTracker webTracker;
    public final WebViewRecycler webViewRecycler;
    /**
     * Set by each error path (main-frame, HTTP, SSL, network, unknown) and cleared by
     * rebuildWebView.
     */
    public boolean recoveryPending;
    public final WebViewClientAdapter webViewClientAdapter;
    public final WebChromeClientAdapter chromeClientAdapter;

    public final WebViewFactory webViewFactory;
    /**
     * The only view whose callbacks take effect. The on* handlers compare the incoming view with
     * this field by identity.
     */
    public AppWebView webView;

    public WebScreenModel(Context context, String str, AppNavigator appNavigator, RouteMapper routeMapper, WebFileChooser webFileChooser) {
        this.initialUrl = str;
        this.appNavigator = appNavigator;
        this.routeMapper = routeMapper;
        // Starting state: zero progress, not loading, no error, content not visible, no custom
        // view.
        this.uiState = StateFlowKt.MutableStateFlow(new WebPageUiState(0.0f, false, WebErrorKind.NONE, false, null));
        MutableStateFlow stateFlow = StateFlowKt.MutableStateFlow(0);
        this.retryCounter = stateFlow;
        this.currentUrl = str;
        this.webFileChooser = webFileChooser;

        this.uiStateFlow = FlowKt.asStateFlow(this.uiState);
        this.retryCountFlow = FlowKt.asStateFlow(stateFlow);
        this.jsBridgeQueue = new ArrayList<>();
        // The three intercept, clear and exit-confirm handlers of each view's bridge manager are
        // bound to this handler in createWebView.
        this.jsBridgeHandler = new JsBridgeHandler(context, g.a_2.J(this), new PageActions(this, 8));
        this.entryInfo = new EntryInfo(context, str);
        // The recycler is reset at the start of every rebuild and receives content signals from
        // page-finished, commit-visible and progress callbacks.
        this.webViewRecycler = new WebViewRecycler(g.a_2.J(this), new PageActions(this, 1), new PageActions(this, 2), new PageActions(this, 3), new PageActions(this, 4), new Function0Ref(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 6), new PageActions(this, 5));
        this.webTracker = new WebPageTracker(g.a_2.J(this), new Function0Ref(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 9), new SolneTecEffect(this, 1));
        // The switcher decides whether a failed URL should move to another domain. Its callbacks
        // lead back here: a fallback load in the same view, the loading state, unknown and network
        // errors, and a full rebuild for a domain switch. It also reports switches to the tracker.
        this.domainSwitcher = new DomainSwitcher(
                g.a_2.J(this),
                new IntLambda(15),
                new IntLambda(16),
                new PageActions(this, 6),
                new NoopHandler(2, null),
                new Function3Ref(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 5),
                new f0_2(1, this, WebScreenModel.class, "loadFallbackUrl", "loadFallbackUrl(Ljava/lang/String;)V", 0, 0, 17),
                new Function0Ref(0, this, WebScreenModel.class, "showDomainSwitchLoading", "showDomainSwitchLoading()V", 0, 0, 2),
                new Function0Ref(0, this, WebScreenModel.class, "showUnknownLoadError", "showUnknownLoadError()V", 0, 0, 3),
                new Function0Ref(0, this, WebScreenModel.class, "showNetworkError", "showNetworkError()V", 0, 0, 4),
                new AdaptedFunctionRef(2, this.webTracker, WebPageTracker.class, "trackDomainSwitch", "trackDomainSwitch(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 1),
                new f0_2(1, this, WebScreenModel.class, "rebuildForDomainSwitch", "rebuildForDomainSwitch(Ljava/lang/String;)V", 0, 0, 16)
        );
        // The same scope is later used to launch the startup blank-screen guard.
        kotlinx.coroutines.CoroutineScope loadScope = g.a_2.J(this);
        // The controller receives the switcher's decision and switch methods, plus the
        // silent-rebuild and error-escalation callbacks below. Its pendingLoad and loadFinished
        // flags are also written directly by the page callbacks and by rebuildWebView.
        this.loadController = new WebLoadController(
                loadScope,
                str,
                entryInfo,
                this.webTracker,
                new PageActions(this, 9),
                new PageActions(this, 10),
                new PageActions(this, 11),
                new Function3Ref(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 6),
                new f0_2(1, this.domainSwitcher, DomainSwitcher.class, "shouldSwitchDomainForFailedUrl", "shouldSwitchDomainForFailedUrl(Ljava/lang/String;)Z", 0, 0, 18),
                new Function0Ref(0, this.domainSwitcher, DomainSwitcher.class, "switchCurrentDomain", "switchCurrentDomain()V", 0, 0, 8),
                new f0_2(1, this, WebScreenModel.class, "onSilentRebuildRequested", "onSilentRebuildRequested(Ljava/lang/String;)V", 0, 0, 19),
                new Function2Ref(2, this, WebScreenModel.class, "onSolneTecErrorRequested", "onSolneTecErrorRequested(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 10)
        );
        // Page start, finish and commit go to the on* methods. Main-frame load errors go to both
        // the switcher's handleLoadError and onMainFrameLoadError. Sub-resource requests and
        // errors go only to the tracker. SSL and renderer-gone events go to their handlers here.
        WebViewClientAdapter clientAdapter = new WebViewClientAdapter(new WebViewCallbacks(new PageActions(this, 12), new PageActions(this, 13), new Function3Ref(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 3), new Function2Ref(2, this, WebScreenModel.class, "onWebPageStarted", "onWebPageStarted(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 5), new Function2Ref(2, this, WebScreenModel.class, "onWebPageFinished", "onWebPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 6), new Function2Ref(2, this, WebScreenModel.class, "onWebPageCommitVisible", "onWebPageCommitVisible(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 7), new Function2Ref(2, this.domainSwitcher, DomainSwitcher.class, "handleLoadError", "handleLoadError(Ljava/lang/String;I)V", 0, 0, 8), new Function3Ref(3, this, WebScreenModel.class, "onMainFrameLoadError", "onMainFrameLoadError(Ljava/lang/String;ILjava/lang/String;)V", 0, 0, 4), new Function2Ref(2, this, WebScreenModel.class, "onMainFrameHttpError", "onMainFrameHttpError(Ljava/lang/String;I)V", 0, 0, 9), new Function2Ref(2, this.webTracker, WebPageTracker.class, "recordResourceRequest", "recordResourceRequest(ZLjava/lang/String;)V", 0, 0, 3), new Function3Ref(3, this.webTracker, WebPageTracker.class, "recordResourceNetworkError", "recordResourceNetworkError(ZILjava/lang/String;)V", 0, 0, 1), new Function3Ref(3, this.webTracker, WebPageTracker.class, "recordResourceHttpError", "recordResourceHttpError(ZILjava/lang/String;)V", 0, 0, 2), new Function2Ref(2, this, WebScreenModel.class, "onWebSslError", "onWebSslError(Ljava/lang/String;Ljava/lang/Integer;)V", 0, 0, 4), new Function4Ref(4, this, WebScreenModel.class, "onWebRenderProcessGone", "onWebRenderProcessGone(Landroid/webkit/WebView;Ljava/lang/Boolean;Ljava/lang/Integer;Z)V", 0, 0)));
        // Assigned after construction, because the adapter is built from the callbacks object
        // alone.
        clientAdapter.appNavigator = appNavigator;
        this.webViewClientAdapter = clientAdapter;
        // Progress, console messages and full-screen show/hide pass through this adapter.
        // createWebView reaches it through the factory's PageActions owner, so it must be assigned
        // before that call.
        this.chromeClientAdapter = new WebChromeClientAdapter(new WebChromeCallbacks(new Function3Ref(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 0), new Function2Ref(2, this, WebScreenModel.class, "onWebProgressChanged", "onWebProgressChanged(Landroid/webkit/WebView;I)V", 0, 0, 1), new f0_2(1, this.webTracker, WebPageTracker.class, "recordJsConsoleMessage", "recordJsConsoleMessage(Ljava/lang/String;)V", 0, 0, 15), new Function2Ref(2, this, WebScreenModel.class, "onShowFullScreenCustomView", "onShowFullScreenCustomView(Landroid/view/View;Landroid/webkit/WebChromeClient$CustomViewCallback;)V", 0, 0, 2), new Function0Ref(0, this, WebScreenModel.class, "onHideFullScreenCustomView", "onHideFullScreenCustomView()V", 0, 0, 1), new A4.s_2(13, this)));
        // Must exist before createWebView below, which reads this.webViewFactory. The two adapters
        // above must also already be set, because the factory's PageActions lead back to them.
        this.webViewFactory = new WebViewFactory(
                context,
                appNavigator,
                jsBridgeQueue,
                jsBridgeHandler,
                new PageActions(this, 14),
                new PageActions(this, 15),
                this.webTracker,
                entryInfo,
                new Function0Ref(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 7)
        );

        // First creation, traced with reason "initial". Because this.webView is assigned only
        // after createWebView returns, callbacks that compare against it see the new view only
        // from then on.
        this.webView = createWebView(str);

        String str2 = this.entryInfo.entrySource;
        String str3 = this.entryInfo.entryRoute;
        String str4 = this.entryInfo.entryRawRoute;
        String str5 = this.entryInfo.entryRouteReason;
        int i = this.entryInfo.entryFlags;
        long j = this.entryInfo.processAgeMs;
        String str6 = this.entryInfo.lastTopUrl;
        boolean z = this.entryInfo.highRisk;
        boolean z2 = this.entryInfo.recentRendererGone;
        Long l = this.entryInfo.recentRendererGoneAgeMs;
        StringBuilder sb = new StringBuilder();
        sb.append("WebScreenModel.init initialUrl=").append(str).append(" entrySource=").append(str2).append(" entryRoute=").append(str3).append(" entryRawRoute=");
        sb.append(str4).append(" entryRouteReason=").append(str5).append(" entryFlags=").append(i).append(" processAgeMs=");
        sb.append(j).append(" lastTopUrl=").append(str6).append(" highRisk=").append(z).append(" recentRendererGone=").append(z2);
        sb.append(" recentRendererGoneAgeMs=").append(l);
        Log.i("webTrace", sb.toString());
        // Guard decision, checked in order: a startup that is not high-risk is skipped; an initial
        // URL that passes the _wr=1 check is logged as already recovered; any other startup
        // schedules the guard.
        if (!z) {
            Log.i("webTrace", "startupBlankGuard skip reason=notHighRisk entrySource=" + str2 + " processAgeMs=" + j + " lastTopUrl=" + str6 + " recentRendererGone=" + z2 + " recentRendererGoneAgeMs=" + l);
        } else if (A4.k_2.b0(str, "_wr=1", false)) {
            Log.i("webTrace", "startupBlankGuard skip reason=alreadyRecovered initialUrl=" + str);
        } else {
            Log.i("webTrace", "startupBlankGuard schedule delayMs=3500 entrySource=" + str2 + " entryRoute=" + str3 + " entryFlags=" + i + " processAgeMs=" + j + " lastTopUrl=" + str6 + " recentRendererGone=" + z2 + " recentRendererGoneAgeMs=" + l);
            // The guard receives the watchdogId value current now. loadFallbackUrl, the rebuild
            // methods and a renderer-gone rebuild each increment the id, so after any of them the
            // captured value no longer matches.
            A_2.q(loadScope, null, new StartupGuardEffect(this.loadController.watchdogId, this.loadController, null), 3);
        }
    }

    /**
     * Logs URL, original URL, history entry, progress and attachment state. A null view logs just
     * the label and extra.
     */
    public static void logWebViewSnapshot(String label, WebView webView, String extra) {
        if (webView == null) {
            Log.i("webTrace", label + " view=null " + extra);
            return;
        }
        String historyUrl = null;
        // copyBackForwardList can throw here. The snapshot is still logged, with history=null.
        try {
            WebHistoryItem currentItem = webView.copyBackForwardList().getCurrentItem();
            historyUrl = currentItem != null ? currentItem.getUrl() : null;
        } catch (Exception unused) {
        }
        Log.i("webTrace", label + " ts=" + System.currentTimeMillis() + " url=" + webView.getUrl() + " original=" + webView.getOriginalUrl() + " history=" + historyUrl + " progress=" + webView.getProgress() + " attached=" + webView.isAttachedToWindow() + " extra=" + extra);
        // Also posts a task, built from the view and the label, onto the view's message queue.
        webView.post(new D4.d_2(7, webView, label));
    }

    /**
     * Builds, wires and starts loading a new view, and emits create_start, native_webview_created,
     * load_url_before and load_url_after traces. On success it updates jsBridgeManager and
     * currentUrl, but it does not assign this.webView. Any failure is rethrown unchecked, which
     * leaves those fields as they were.
     */
    public final AppWebView createWebView(String str) {
        try {
            String str2 = this.webViewCreateCount == 0 ? "initial" : "rebuild";
            this.webViewCreateCount++;
            WebViewFactory webViewFactory2 = this.webViewFactory;
            JsBridgeHandler jsBridgeHandler2 = (JsBridgeHandler) webViewFactory2.jsBridgeHandler;
            Function0Ref traceProps = (Function0Ref) webViewFactory2.traceProps;
            // Each invoke builds a fresh JSONObject through buildWebTraceProperties, so adding
            // stage keys here does not leak into other traces.
            JSONObject jSONObject = (JSONObject) traceProps.invoke();
            jSONObject.put("stage", "create_start");
            jSONObject.put("load_url", str);
            jSONObject.put("reason", str2);
            TraceLogger.log("webview_instance_lifecycle", jSONObject);
            AppWebView appWebView = new AppWebView(webViewFactory2.context);
            // The identity hash is the view's id in every trace and in tracker progress events, so
            // a rebuild can be matched to its old and new views.
            int identityHashCode = System.identityHashCode(appWebView);
            JSONObject jSONObject2 = (JSONObject) traceProps.invoke();
            jSONObject2.put("stage", "native_webview_created");
            jSONObject2.put("load_url", str);
            jSONObject2.put("reason", str2);
            jSONObject2.put("webview_hash", identityHashCode);
            TraceLogger.log("webview_instance_lifecycle", jSONObject2);
            appWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            appWebView.setWebViewClient(((PageActions) webViewFactory2.pageActions).owner.webViewClientAdapter);
            appWebView.getJsBridgeManager().appNavigator = (AppNavigator) webViewFactory2.appNavigator;
            JsBridgeManager bridgeManager2 = appWebView.getJsBridgeManager();
            ArrayList arrayList = (ArrayList) webViewFactory2.jsBridgeQueue;
            bridgeManager2.queue = arrayList;

            appWebView.getJsBridgeManager().interceptHandler = new Function3Ref(3, jsBridgeHandler2, JsBridgeHandler.class, "setIntercept", "setIntercept(ZLjava/lang/String;Ljava/lang/Long;)Ljava/util/Map;", 0, 0, 7);

            appWebView.getJsBridgeManager().clearHandler = new Function0Ref(0, jsBridgeHandler2, JsBridgeHandler.class, "clear", "clear()Ljava/util/Map;", 0, 0, 10);

            appWebView.getJsBridgeManager().exitConfirmHandler = new f0_2(1, jsBridgeHandler2, JsBridgeHandler.class, "confirmExitApp", "confirmExitApp(Ljava/lang/String;)Z", 0, 0, 20);

            JsBridgeManager bridgeManager3 = appWebView.getJsBridgeManager();

            appWebView.setWebChromeClient(((PageActions) webViewFactory2.chromePageActions).owner.chromeClientAdapter);
            String str3 = UrlUtils.normalize(str);
            // The tracker turns the normalized URL into the URL actually loaded. That tracked URL,
            // not str, is what loadUrl receives and what currentUrl keeps.
            String startTracking = ((WebPageTracker) webViewFactory2.webTracker).startTracking(str3, identityHashCode);
            JSONObject jSONObject3 = (JSONObject) traceProps.invoke();
            jSONObject3.put("stage", "load_url_before");
            jSONObject3.put("load_url", str);
            jSONObject3.put("normalized_url", str3);
            jSONObject3.put("track_url", startTracking);
            jSONObject3.put("reason", str2);
            jSONObject3.put("webview_hash", identityHashCode);
            TraceLogger.log("webview_instance_lifecycle", jSONObject3);
            EntryInfo entryInfo2 = (EntryInfo) webViewFactory2.entryInfo;
            String str4 = entryInfo2.entrySource;
            String str5 = entryInfo2.entryRoute;
            String str6 = entryInfo2.entryRawRoute;
            String str7 = entryInfo2.entryRouteReason;
            int i2 = entryInfo2.entryFlags;
            long j = entryInfo2.processAgeMs;
            String str8 = entryInfo2.lastTopUrl;
            boolean z = entryInfo2.highRisk;
            boolean z2 = entryInfo2.recentRendererGone;
            Long l = entryInfo2.recentRendererGoneAgeMs;
            String str9 = entryInfo2.webViewVersion;
            StringBuilder sb = new StringBuilder();
            sb.append("initialLoad initialUrl=").append(str).append(" normalizedUrl=").append(str3).append(" trackUrl=").append(startTracking).append(" entrySource=");
            sb.append(str4).append(" entryRoute=").append(str5).append(" entryRawRoute=").append(str6).append(" entryRouteReason=").append(str7);
            sb.append(" entryFlags=").append(i2).append(" processAgeMs=").append(j).append(" lastTopUrl=").append(str8).append(" highRisk=").append(z).append(" recentRendererGone=").append(z2).append(" recentRendererGoneAgeMs=");
            sb.append(l).append(" webViewVersion=").append(str9);
            Log.i("webTrace", sb.toString());
            appWebView.loadUrl(startTracking);
            JSONObject jSONObject4 = (JSONObject) traceProps.invoke();
            jSONObject4.put("stage", "load_url_after");
            jSONObject4.put("load_url", str);
            jSONObject4.put("normalized_url", str3);
            jSONObject4.put("track_url", startTracking);
            jSONObject4.put("reason", str2);
            jSONObject4.put("webview_hash", identityHashCode);
            TraceLogger.log("webview_instance_lifecycle", jSONObject4);

            // Assigned only after loadUrl has returned, so a failure earlier in this method keeps
            // the previous bridge manager and URL.
            this.jsBridgeManager = bridgeManager3;
            this.currentUrl = startTracking;
            return appWebView;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Clears any full-screen custom view from the UI state. The platform callback is invoked only
     * when notifyCallback is true. With neither a custom view in state nor a stored callback, nothing happens.
     */
    public final void hideFullScreenCustomView(boolean notifyCallback) {
        // The callback is taken and cleared before it is used, so a second hide, for example from
        // rebuildWebView after the page already exited, cannot notify it again.
        WebChromeClient.CustomViewCallback customViewCallback2 = this.customViewCallback;
        this.customViewCallback = null;
        MutableStateFlow state = this.uiState;
        // Runs even if only the callback remains, so a stale callback is still released and
        // notified.
        if (((WebPageUiState) state.getValue()).customView != null || customViewCallback2 != null) {
            // Clear the custom view from the UI state.
            updateUiState(0.0F, false, null, false, null, 15);
            if (notifyCallback) {
                if (customViewCallback2 != null) {
                    try {
                        customViewCallback2.onCustomViewHidden();
                    } catch (Throwable th) {
                        Log.w("webTrace", "hideFullScreenCustomView callback failed: " + th.getMessage(), th);
                    }
                }
            }
        }
    }

    /**
     * Builds one new trace object from device, network, entry and tracker data. Every
     * webTraceProperties reference passed to the helpers lands here.
     */
    public static final JSONObject buildWebTraceProperties(WebScreenModel webScreenModel) {
        try {
            String str;
            EntryInfo entryInfo = webScreenModel.entryInfo;
            JSONObject jSONObject = new JSONObject();
            String str2 = Build.BRAND;
            jSONObject.put("device_brand", str2);
            jSONObject.put("device_model", Build.MODEL);
            jSONObject.put("android_version", Build.VERSION.RELEASE);
            jSONObject.put("android_api_level", Build.VERSION.SDK_INT);
            try {
                ConnectivityManager connectivityManager = null;
                Object systemService = entryInfo.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getSystemService may return null or another type. Anything other than a
                // ConnectivityManager is reported as "unknown".
                if (systemService instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) systemService;
                }
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork == null) {
                        str = "none";
                    } else {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (networkCapabilities != null) {
                            // Transports are checked in order Wi-Fi, cellular, ethernet, VPN, so a
                            // VPN running over Wi-Fi is reported as "wifi". Having none of these
                            // gives "other".
                            str = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? "vpn" : "other";
                        } else {
                            str = "unknown";
                        }
                    }
                } else {
                    str = "unknown";
                }
            } catch (Exception unused) {
                str = "unknown";
            }
            jSONObject.put("network_type", str);
            jSONObject.put("entry_source", entryInfo.entrySource);
            jSONObject.put("entry_route", entryInfo.entryRoute);
            String str3 = entryInfo.entryRawRoute;
            // Null route, reason and last-top-URL become "", so those keys are always present.
            // With a null value, JSONObject.put would remove the key instead.
            if (str3 == null) {
                str3 = "";
            }
            jSONObject.put("entry_raw_route", str3);
            String str4 = entryInfo.entryRouteReason;
            if (str4 == null) {
                str4 = "";
            }
            jSONObject.put("entry_route_reason", str4);
            jSONObject.put("entry_flags", entryInfo.entryFlags);
            jSONObject.put("process_age_ms", entryInfo.processAgeMs);
            jSONObject.put("initial_url", entryInfo.initialUrl);
            String str5 = entryInfo.lastTopUrl;
            if (str5 == null) {
                str5 = "";
            }
            jSONObject.put("last_top_url", str5);
            jSONObject.put("is_high_risk_startup", entryInfo.highRisk);
            jSONObject.put("has_recent_renderer_gone", entryInfo.recentRendererGone);
            Long l = entryInfo.recentRendererGoneAgeMs;
            // A missing renderer-gone age is written as -1.
            jSONObject.put("recent_renderer_gone_age_ms", l != null ? l.longValue() : -1L);
            jSONObject.put("webview_version", entryInfo.webViewVersion);
            // Tracker properties are copied last, so a tracker key with the same name overwrites
            // the entry value set above.
            JSONObject traceProps = webScreenModel.webTracker.currentTraceProps();
            Iterator<String> keys = traceProps.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                jSONObject.put(next, traceProps.opt(next));
            }
            return jSONObject;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Reports how long the loading overlay stays on screen: a view event when it first appears,
     * and a duration event when it is hidden.
     */
    public final void trackPageLoading(boolean overlayVisible) {
        try {
            WebPageTracker webPageTracker = this.webTracker;
            String str = this.currentUrl;
            // URL fallback order: currentUrl if it is non-empty, then the view's URL, then the
            // initial URL.
            if (str.length() == 0) {
                str = this.webView.getUrl();
                if (str == null) {
                    str = this.initialUrl;
                }
            }
            String normalize = UrlUtils.normalize(str);
            synchronized (webPageTracker) {
                webPageTracker.loadingOverlayVisible = overlayVisible;
            }

            if (overlayVisible) {
                // Only the first show starts the timing. Repeated shows while a timestamp is
                // pending emit nothing.
                if (webPageTracker.loadTimestamp == null) {
                    webPageTracker.loadTimestamp = Long.valueOf(System.currentTimeMillis());
                    synchronized (webPageTracker) {
                        webPageTracker.loadingOverlayVisible = true;
                    }
                    JSONObject jSONObject = webPageTracker.buildEventProps();
                    jSONObject.put("trace_id", webPageTracker.traceId);
                    jSONObject.put("url", normalize);
                    WebPageTracker.trackEvent("loading_page_view", jSONObject);
                    return;
                }
                return;
            }
            Long l = webPageTracker.loadTimestamp;
            // A hide with no pending timestamp only updates the flag. Clearing the timestamp
            // ensures each shown period is reported once.
            if (l != null) {
                long longValue = l.longValue();
                webPageTracker.loadTimestamp = null;
                synchronized (webPageTracker) {
                    webPageTracker.loadingOverlayVisible = false;
                }
                long currentTimeMillis = System.currentTimeMillis() - longValue;
                // Negative elapsed time, which happens if the clock moved back, is clamped to 0.
                // The result is in seconds; for example, 2500 ms becomes 2.5.
                double d = (currentTimeMillis < 0 ? 0L : currentTimeMillis) / 1000.0d;
                JSONObject jSONObject2 = webPageTracker.buildEventProps();
                jSONObject2.put("trace_id", webPageTracker.traceId);
                jSONObject2.put("url", normalize);
                jSONObject2.put("stay_duration", d);
                WebPageTracker.trackEvent("loading_page_duration", jSONObject2);
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Replaces the current WebView with a new one loading targetUrl, logging reason, and
     * hands the old view to a background effect.
     */
    public final void rebuildWebView(String targetUrl, String reason) {
        try {
            // Full screen is ended, with the page notified, before its view is replaced.
            hideFullScreenCustomView(true);
            // The old view is captured before createWebView so it can be traced and handed on.
            // From the reassignment onward, its callbacks fail the identity checks.
            AppWebView appWebView = this.webView;
            this.webViewRecycler.reset();
            int i = retryCount;
            JSONObject buildWebTraceProperties = buildWebTraceProperties(this);
            buildWebTraceProperties.put("stage", "requested");
            buildWebTraceProperties.put("reason", reason);
            buildWebTraceProperties.put("target_url", targetUrl);
            buildWebTraceProperties.put("old_webview_hash", System.identityHashCode(appWebView));
            String url = appWebView.getUrl();
            if (url == null) {
                url = "";
            }
            buildWebTraceProperties.put("old_url", url);
            String originalUrl = appWebView.getOriginalUrl();
            buildWebTraceProperties.put("old_original_url", originalUrl != null ? originalUrl : "");
            buildWebTraceProperties.put("old_progress", appWebView.getProgress());
            buildWebTraceProperties.put("retry_count", i);
            TraceLogger.log("webview_rebuild", buildWebTraceProperties);
            WebLoadController webLoadController = this.loadController;
            // Load flags and recovery state are cleared before the new view starts, so its own
            // start and finish callbacks set them fresh.
            webLoadController.pendingLoad = false;
            webLoadController.loadFinished = false;
            this.rebuilding = false;
            this.recoveryPending = false;
            Log.i("webTrace", "rebuildWebView reason=" + reason + " oldHash=" + System.identityHashCode(appWebView) + " target=" + targetUrl);
            this.webView = createWebView(targetUrl);

            int i2 = retryCount;
            JSONObject buildWebTraceProperties2 = buildWebTraceProperties(this);
            buildWebTraceProperties2.put("stage", "new_webview_created");
            buildWebTraceProperties2.put("reason", reason);
            buildWebTraceProperties2.put("target_url", targetUrl);
            buildWebTraceProperties2.put("old_webview_hash", System.identityHashCode(appWebView));
            buildWebTraceProperties2.put("new_webview_hash", System.identityHashCode(this.webView));
            buildWebTraceProperties2.put("retry_count", i2);
            TraceLogger.log("webview_rebuild", buildWebTraceProperties2);

            // Increment the rebuild counter with a compare-and-set retry loop.
            MutableStateFlow stateFlow = retryCounter;
            // compareAndSet is retried until no other writer got in between. For example, 2
            // becomes 3 even under concurrent updates.
            while (true) {
                Object value = stateFlow.getValue();
                if (stateFlow.compareAndSet(value, ((Number) value).intValue() + 1)) {
                    break;
                }
            }

            kotlinx.coroutines.CoroutineScope scope = g.a_2.J(this);
            PageActions pageActions = new PageActions(this, 7);
            Function0Ref function0Ref = new Function0Ref(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 5);
            // Runs on the main dispatcher with the old view, the reason, the target URL and a
            // trace supplier.
            A_2.q(scope, Dispatchers.getMain(), new RebuildWebViewEffect(appWebView, function0Ref, reason, targetUrl, pageActions, null), 2);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /** The screen's view goes with the screen's composition (EffectDisposers), so nothing is left here. */
    @Override
    public void onDispose() {
    }

    /**
     * Target of the Function0Ref trace suppliers. It returns a new object on every call.
     */
    public final JSONObject webTraceProperties() {
        return buildWebTraceProperties(this);
    }

    /** Sets the UI state from the given fields; each bit of mask keeps that field as it is (see WebPageUiState.copy). */
    private void updateUiState(float progress, boolean loading, WebErrorKind errorKind, boolean contentVisible, View customView, int mask) {
        MutableStateFlow state = this.uiState;
        Object value;
        // Retries until no concurrent update intervened, so two callbacks racing on different
        // fields cannot drop each other's change.
        do {
            value = state.getValue();
        } while (!state.compareAndSet(value, WebPageUiState.copy((WebPageUiState) value, progress, loading, errorKind, contentVisible, customView, mask)));
    }

    public final void onWebPageStarted(WebView view, String url) {
        // Callbacks from a view that was already replaced change nothing.
        if (view != this.webView) {
            return;
        }
        // Mask 16 keeps only the custom view. It shows loading at zero progress with content
        // hidden.
        this.loadController.pendingLoad = true;
        this.loadController.loadFinished = false;
        this.webTracker.onWebViewProgress(System.identityHashCode(view), "page_started", view.getProgress());
        updateUiState(0.0f, true, WebErrorKind.LOADING, false, null, 16);
    }

    public final void onWebPageFinished(WebView view, String url) {
        if (view != this.webView) {
            return;
        }
        this.loadController.pendingLoad = false;
        this.loadController.loadFinished = true;
        this.webTracker.onWebViewProgress(System.identityHashCode(view), "page_finished", view.getProgress());
        // The finished URL is saved as web_last_top_url in the app preferences.
        AppHolder.store.prefs().edit().putString("web_last_top_url", url).apply();
        WebErrorKind kind = ((WebPageUiState) this.uiState.getValue()).errorKind;
        // An error reported before the page finished stays shown, while a non-error kind such as
        // LOADING becomes NONE. Mask 25 keeps progress, contentVisible and customView.
        updateUiState(0.0f, false, kind.isError() ? kind : WebErrorKind.NONE, false, null, 25);
        this.webViewRecycler.onContentSignal(view, "page_finished", view.getProgress());
    }

    public final void onWebPageCommitVisible(WebView view, String url) {
        if (view != this.webView) {
            return;
        }
        this.webTracker.onWebViewProgress(System.identityHashCode(view), "commit_visible", view.getProgress());
        this.webViewRecycler.onContentSignal(view, "commit_visible", view.getProgress());
    }

    public final void onWebProgressChanged(WebView view, int progress) {
        if (view != this.webView) {
            return;
        }
        this.lastProgress = progress;
        String phase;
        // The phase is read under the tracker's lock, the same lock onMainFrameLoadError uses to
        // write it.
        synchronized (this.webTracker) {
            phase = this.webTracker.pagePhase;
        }
        this.webTracker.onWebViewProgress(System.identityHashCode(view), phase, progress);
        // Progress 0–100 becomes a fraction; for example, 75 gives 0.75. Mask 30 changes only
        // progress.
        updateUiState(progress / 100.0f, false, null, false, null, 30);
        this.webViewRecycler.onContentSignal(view, "progress", progress);
    }

    /** A main-frame network error: moves to another domain when that is due, else shows the network error. */
    public final void onMainFrameLoadError(String url, int code, String description) {
        Log.i("webTrace", "onMainFrameLoadError code=" + code + " description=" + description + " url=" + url);
        // Clears pendingLoad but leaves loadFinished untouched.
        this.loadController.pendingLoad = false;
        this.recoveryPending = true;
        // Later progress events are tagged main_frame_error until something else sets the phase.
        synchronized (this.webTracker) {
            this.webTracker.pagePhase = "main_frame_error";
        }
        if (this.domainSwitcher.shouldSwitchDomainForFailedUrl(url)) {
            this.domainSwitcher.switchCurrentDomain();
        } else {
            showNetworkError();
        }
    }

    public final void onMainFrameHttpError(String url, int code) {
        Log.i("webTrace", "onMainFrameHttpError code=" + code + " url=" + url);
        this.recoveryPending = true;
        // HTTP and SSL errors never switch domains. Mask 17 keeps progress and custom view and
        // sets the error kind with loading off and content hidden.
        updateUiState(0.0f, false, WebErrorKind.HTTP, false, null, 17);
    }

    public final void onWebSslError(String url, Integer primaryError) {
        Log.i("webTrace", "onWebSslError primaryError=" + primaryError + " url=" + url);
        this.recoveryPending = true;
        updateUiState(0.0f, false, WebErrorKind.SSL, false, null, 17);
    }

    /** The renderer of a view died: the time is stored for the next start's EntryInfo, and the current view is rebuilt. */
    public final void onWebRenderProcessGone(WebView view, Boolean didCrash, Integer rendererPriority, boolean current) {
        logWebViewSnapshot("onRenderProcessGone", view, "didCrash=" + didCrash + " priority=" + rendererPriority + " current=" + current);
        // Stored for every view, whether or not it is current.
        AppHolder.store.prefs().edit().putLong("web_renderer_gone_at", System.currentTimeMillis()).apply();
        if (current) {
            // Only the current view is rebuilt. A non-current view is just logged and stamped.
            this.loadController.watchdogId++;
            rebuildWebView(this.currentUrl, "renderProcessGone");
        }
    }

    public final void onShowFullScreenCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.customViewCallback = callback;
        // Mask 15 sets only customView. A later hideFullScreenCustomView(true) notifies the
        // callback stored here.
        updateUiState(0.0f, false, null, false, view, 15);
    }

    /** The page left full screen by itself, so its callback is not called back. */
    public final void onHideFullScreenCustomView() {
        hideFullScreenCustomView(false);
    }

    /** Loads a URL in the current view, traced as a new load. */
    public final void loadFallbackUrl(String url) {
        // Reloads in the same view, without rebuilding. currentUrl takes the tracked URL, so a
        // later rebuild reloads this fallback.
        this.loadController.watchdogId++;
        String target = this.webTracker.startTracking(UrlUtils.normalize(url), System.identityHashCode(this.webView));
        this.currentUrl = target;
        Log.i("webTrace", "loadFallbackUrl url=" + target);
        this.webView.loadUrl(target);
    }

    public final void showDomainSwitchLoading() {
        // The same state as a page start, but pendingLoad and loadFinished are left alone.
        updateUiState(0.0f, true, WebErrorKind.LOADING, false, null, 16);
    }

    public final void showUnknownLoadError() {
        this.recoveryPending = true;
        updateUiState(0.0f, false, WebErrorKind.UNKNOWN, false, null, 17);
    }

    public final void showNetworkError() {
        this.recoveryPending = true;
        updateUiState(0.0f, false, WebErrorKind.NETWORK, false, null, 17);
    }

    public final void rebuildForDomainSwitch(String url) {
        this.loadController.watchdogId++;
        rebuildWebView(url, "domainSwitch");
    }

    public final void onSilentRebuildRequested(String reason) {
        // The rebuild reason is "silentTimeout:" followed by the controller's reason.
        this.loadController.watchdogId++;
        rebuildWebView(this.currentUrl, "silentTimeout:" + reason);
    }

    /** The page stayed silent after its silent rebuild too: the error is shown with its retry. */
    public final void onSolneTecErrorRequested(String url, String reason) {
        Log.w("webTrace", "onSolneTecErrorRequested reason=" + reason + " url=" + url);
        showUnknownLoadError();
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
