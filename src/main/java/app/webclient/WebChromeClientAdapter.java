/*
 * Forwards each WebChromeClient event to the matching function in WebChromeCallbacks. Custom-view
 * show and hide are logged before they are forwarded, and the file chooser's answer comes from its
 * callback.
 */
package app.webclient;

import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The chrome client of every web view: progress, console, the page's full-screen view and its file input. */
public final class WebChromeClientAdapter extends WebChromeClient {
    public final WebChromeCallbacks callbacks;

    public WebChromeClientAdapter(WebChromeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.callbacks.onProgressChanged.invoke(view, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The text is "LEVEL: message", for example "ERROR: x is not defined"; whether the message
        // counts as handled is left to the base class.
        this.callbacks.onConsoleMessage.invoke(consoleMessage.messageLevel() + ": " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The view argument is null and the detail is empty because this callback gets no WebView.
        this.callbacks.logSnapshot.invoke("onShowCustomView", null, "");
        this.callbacks.onShowCustomView.invoke(view, callback);
    }

    @Override
    public void onHideCustomView() {
        this.callbacks.logSnapshot.invoke("onHideCustomView", null, "");
        this.callbacks.onHideCustomView.invoke();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // True means this app takes the chooser and must later call filePathCallback itself; false
        // lets WebView cancel it.
        return ((Boolean) this.callbacks.onShowFileChooser.invoke(webView, filePathCallback, fileChooserParams)).booleanValue();
    }
}
