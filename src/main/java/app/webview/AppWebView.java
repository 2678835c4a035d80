package app.webview;

import app.bridge.JsBridgeManager;

import android.content.Context;
import android.webkit.WebView;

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
}
