package app.webview;

import app.bridge.JsBridgeManager;

import android.content.Context;
import android.webkit.WebView;

import kotlinx.coroutines.CoroutineScopeKt;

/** The app's web view: it carries its JS bridge from construction on. */
public final class AppWebView extends WebView {
    public final JsBridgeManager jsBridgeManager;

    public AppWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        this.jsBridgeManager = new JsBridgeManager(this);
    }

    public final JsBridgeManager getJsBridgeManager() {
        return this.jsBridgeManager;
    }

    /** A destroyed view's bridge stops too, with what it collects for the page. */
    @Override
    public void destroy() {
        CoroutineScopeKt.cancel(this.jsBridgeManager.scope, null);
        super.destroy();
    }
}
