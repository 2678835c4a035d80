/*
 * Turns WebViewClient events into calls on WebViewCallbacks. Page lifecycle events are logged and
 * forwarded, and every network or HTTP error is recorded. Main-frame network errors also go
 * through the failure counter and the main-frame handler, in that order. The client never serves
 * responses itself, and it keeps a lost renderer from ending the app. Links that RouteMapper maps
 * to a non-web route go to appNavigator when one is set.
 */
package app.webclient;

import app.navigation.AppNavigator;
import app.navigation.Route;
import app.navigation.RouteMapper;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web view client of every web view: page events, errors and resource requests go to the callbacks. */
public final class WebViewClientAdapter extends WebViewClient {
    /**
     * Set after construction; while it is null every URL stays in the web view.
     */
    public AppNavigator appNavigator;
    public final WebViewCallbacks callbacks;

    public WebViewClientAdapter(WebViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.callbacks.logSnapshot.invoke("onPageStarted", view, "url=" + url);
        this.callbacks.onPageStarted.invoke(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.callbacks.logSnapshot.invoke("onPageFinished", view, "url=" + url);
        this.callbacks.onPageFinished.invoke(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        this.callbacks.onPageCommitVisible.invoke(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String url = request.getUrl().toString();
        // Every network error, main frame or not, is recorded before the main-frame-only steps.
        this.callbacks.onResourceNetworkError.invoke(request.isForMainFrame(), error.getErrorCode(), url);
        if (request.isForMainFrame()) {
            this.callbacks.logSnapshot.invoke("onReceivedError", view, "code=" + error.getErrorCode() + " url=" + url);
            // The failure is counted against its host before the model decides whether to switch domains.
            this.callbacks.onLoadError.invoke(url, error.getErrorCode());
            this.callbacks.onMainFrameLoadError.invoke(url, error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String url = request.getUrl().toString();
        this.callbacks.onResourceHttpError.invoke(request.isForMainFrame(), errorResponse.getStatusCode(), url);
        if (request.isForMainFrame()) {
            // HTTP errors do not go through onLoadError, so they do not count toward a domain
            // switch.
            this.callbacks.onMainFrameHttpError.invoke(url, errorResponse.getStatusCode());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        this.callbacks.onResourceRequest.invoke(request.isForMainFrame(), request.getUrl().toString());
        // Returning null lets WebView load the request normally; this hook only observes requests.
        return null;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        this.callbacks.onSslError.invoke(error.getUrl(), error.getPrimaryError());
        // WebViewClient's default cancels the request, so SSL errors are reported and the load
        // still fails.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The last argument tells whether the lost renderer belonged to the current view or to an
        // older one that was already replaced.
        this.callbacks.onRenderProcessGone.invoke(view, detail.didCrash(), detail.rendererPriorityAtExit(), view == this.callbacks.webView.invoke());
        // Returning true tells WebView the app handled the loss, so the app process is not killed;
        // the affected view can no longer be used.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Links the web view cannot show (another scheme) go to the app's navigator.
        Route route = RouteMapper.INSTANCE.map(request.getUrl().toString());
        // False keeps the load inside the web view, both for web routes and when no navigator is
        // set.
        if (route.getWeb() || this.appNavigator == null) {
            return false;
        }
        this.appNavigator.navigate(route, false);
        // True cancels the web view's own load of this URL.
        return true;
    }
}
