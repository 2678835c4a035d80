/*
 * Holds the six functions that WebChromeClientAdapter forwards its events to; it has no logic of
 * its own.
 */
package app.webclient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** What the chrome client calls back into, in the order WebScreenModel hands them over. */
public final class WebChromeCallbacks {
    /**
     * Takes an event name, a WebView and a detail string; the chrome client always passes a null
     * view.
     */
    public final Function3 logSnapshot;
    public final Function2 onProgressChanged;
    public final Function1 onConsoleMessage;
    public final Function2 onShowCustomView;
    public final Function0 onHideCustomView;
    /**
     * Must return a Boolean, because the adapter unboxes the result and a null would throw.
     */
    public final Function3 onShowFileChooser;

    public WebChromeCallbacks(Function3 logSnapshot, Function2 onProgressChanged, Function1 onConsoleMessage, Function2 onShowCustomView, Function0 onHideCustomView, Function3 onShowFileChooser) {
        this.logSnapshot = logSnapshot;
        this.onProgressChanged = onProgressChanged;
        this.onConsoleMessage = onConsoleMessage;
        this.onShowCustomView = onShowCustomView;
        this.onHideCustomView = onHideCustomView;
        this.onShowFileChooser = onShowFileChooser;
    }
}
