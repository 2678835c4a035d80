package app.bridge;

import app.navigation.AppNavigator;
import app.webview.AppWebView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/** The web view's JS bridge: owns its WebViewBridge and the page's request handlers. */
public final class JsBridgeManager {
    public AppNavigator appNavigator;
    public ArrayList queue;
    public Function3 interceptHandler;
    public Function0 clearHandler;
    public Function1 exitConfirmHandler;
    public WebViewBridge webViewBridge;

    public JsBridgeManager(AppWebView view) {
    }
}
