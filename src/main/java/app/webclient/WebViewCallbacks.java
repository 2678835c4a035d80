/*
 * Holds the functions WebViewClientAdapter calls, plus suppliers for the current WebView and the
 * bridge manager. It only stores what it is given.
 */
package app.webclient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/** What the web view client calls back into, in the order WebScreenModel hands them over. */
public final class WebViewCallbacks {
    /**
     * Supplies the view the screen currently shows; the adapter compares it with the view whose
     * renderer went away.
     */
    public final Function0 webView;
    public final Function0 bridgeManager;
    public final Function3 logSnapshot;
    public final Function2 onPageStarted;
    public final Function2 onPageFinished;
    public final Function2 onPageCommitVisible;
    /**
     * Takes (url, errorCode) and, for main-frame errors, is called before onMainFrameLoadError.
     */
    public final Function2 onLoadError;
    /**
     * Takes (url, errorCode, description).
     */
    public final Function3 onMainFrameLoadError;
    public final Function2 onMainFrameHttpError;
    /**
     * Takes (isForMainFrame, url) for every request. WebView calls shouldInterceptRequest off the
     * main thread, so this function must not touch views.
     */
    public final Function2 onResourceRequest;
    public final Function3 onResourceNetworkError;
    public final Function3 onResourceHttpError;
    public final Function2 onSslError;
    /**
     * Takes (view, didCrash, rendererPriorityAtExit, isCurrentView).
     */
    public final Function4 onRenderProcessGone;

    public WebViewCallbacks(Function0 webView, Function0 bridgeManager, Function3 logSnapshot, Function2 onPageStarted, Function2 onPageFinished, Function2 onPageCommitVisible, Function2 onLoadError, Function3 onMainFrameLoadError, Function2 onMainFrameHttpError, Function2 onResourceRequest, Function3 onResourceNetworkError, Function3 onResourceHttpError, Function2 onSslError, Function4 onRenderProcessGone) {
        this.webView = webView;
        this.bridgeManager = bridgeManager;
        this.logSnapshot = logSnapshot;
        this.onPageStarted = onPageStarted;
        this.onPageFinished = onPageFinished;
        this.onPageCommitVisible = onPageCommitVisible;
        this.onLoadError = onLoadError;
        this.onMainFrameLoadError = onMainFrameLoadError;
        this.onMainFrameHttpError = onMainFrameHttpError;
        this.onResourceRequest = onResourceRequest;
        this.onResourceNetworkError = onResourceNetworkError;
        this.onResourceHttpError = onResourceHttpError;
        this.onSslError = onSslError;
        this.onRenderProcessGone = onRenderProcessGone;
    }
}
