/*
 * Wires the web view's JavaScript bridge. The constructor creates a main-thread scope, builds a
 * WebViewBridge on it, and exposes PageEntry to the page as ComeAppBridge. It then registers the
 * five named request handlers and launches a reload job fed by the event hub's signals.
 * BridgeActions reads the handler fields, queue and navigator when a request runs, so these must
 * be set before the page sends a matching request.
 */
package app.bridge;

import app.events.EventHub;
import app.navigation.AppNavigator;
import app.solnetec.WebReloadJob;
import app.webview.AppWebView;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** The web view's JS bridge: owns its WebViewBridge and the page's request handlers. */
public final class JsBridgeManager {
    public AppNavigator appNavigator;
    /**
     * Receives each add payload through BridgeActions id 3.
     */
    public ArrayList queue;
    public Function3 interceptHandler;
    public Function0 clearHandler;
    public Function1 exitConfirmHandler;
    public WebViewBridge webViewBridge;
    /**
     * MainScope runs the bridge's coroutines and the reload job on the main thread, all tied to
     * this one scope.
     */
    public final CoroutineScope scope;

    public JsBridgeManager(AppWebView view) {
        this.scope = CoroutineScopeKt.MainScope();
        this.webViewBridge = new WebViewBridge(view, this.scope);
        // The page posts each message as JSON through window.ComeAppBridge.postMessage.
        view.addJavascriptInterface(new PageEntry(this.webViewBridge), "ComeAppBridge");
        // Each name gets its own BridgeActions with a null continuation; the id selects which
        // request body runs.
        this.webViewBridge.registerHandler("setIntercept", new BridgeActions(this, null, 0));
        this.webViewBridge.registerHandler("clear", new BridgeActions(this, null, 1));
        this.webViewBridge.registerHandler("confirmExitApp", new BridgeActions(this, null, 2));
        this.webViewBridge.registerHandler("add", new BridgeActions(this, null, 3));
        this.webViewBridge.registerHandler("navigate", new BridgeActions(this, null, 4));
        C4.A_2.q(this.scope, null, new WebReloadJob(this, EventHub.INSTANCE.getSignals(), null, 1), 3);
    }

    /** The page-side entry: every raw message from the page goes to the bridge. */
    public static final class PageEntry {
        public final WebViewBridge bridge;

        public PageEntry(WebViewBridge bridge) {
            this.bridge = bridge;
        }

        /**
         * The web view calls this on its own JavaScript thread, not the main thread, so
         * handleMessage runs there.
         */
        @JavascriptInterface
        public final void postMessage(String raw) {
            this.bridge.handleMessage(raw);
        }
    }
}
