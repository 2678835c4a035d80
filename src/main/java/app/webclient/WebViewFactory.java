/*
 * Bundles the nine dependencies createWebView needs. Apart from the context they are stored as
 * Object, so whoever reads them must cast them to their real types.
 */
package app.webclient;

import android.content.Context;

/** What createWebView needs to build and wire a web view. */
public final class WebViewFactory {
    public final Context context;
    public final Object appNavigator;
    public final Object jsBridgeQueue;
    public final Object jsBridgeHandler;
    public final Object pageActions;
    public final Object chromePageActions;
    public final Object webTracker;
    public final Object entryInfo;
    public final Object traceProps;

    public WebViewFactory(Context context, Object appNavigator, Object jsBridgeQueue, Object jsBridgeHandler, Object pageActions, Object chromePageActions, Object webTracker, Object entryInfo, Object traceProps) {
        this.context = context;
        this.appNavigator = appNavigator;
        this.jsBridgeQueue = jsBridgeQueue;
        this.jsBridgeHandler = jsBridgeHandler;
        this.pageActions = pageActions;
        this.chromePageActions = chromePageActions;
        this.webTracker = webTracker;
        this.entryInfo = entryInfo;
        this.traceProps = traceProps;
    }
}
