/*
 * A Kotlin function reference of two arguments. invoke casts the receiver by id, casts both
 * arguments to that method's parameter types, calls the method and always returns e4.n_2.a. Most
 * ids go to the web screen model, which gets progress, full-screen view, SSL, page start, finish
 * and commit, HTTP error and SolneTec error events. Id 3 goes to the page tracker and id 8 to the
 * domain switcher.
 */
package app.callbacks;

import app.bridge.WebPageTracker;
import app.webclient.DomainSwitcher;
import app.webscreen.WebScreenModel;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** A reference to a method of two arguments; id picks which. */
public final class Function2Ref extends FunctionReferenceImpl implements Function2 {
    public final int id;

    public Function2Ref(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // A receiver of the wrong type for its id throws ClassCastException; any id outside 1 to 9
        // calls onSolneTecErrorRequested.
        switch (this.id) {
            case 1:
                ((WebScreenModel) this.receiver).onWebProgressChanged((WebView) first, ((Integer) second).intValue());
                break;
            case 2:
                ((WebScreenModel) this.receiver).onShowFullScreenCustomView((View) first, (WebChromeClient.CustomViewCallback) second);
                break;
            case 3:
                ((WebPageTracker) this.receiver).recordResourceRequest(((Boolean) first).booleanValue(), (String) second);
                break;
            case 4:
                ((WebScreenModel) this.receiver).onWebSslError((String) first, (Integer) second);
                break;
            case 5:
                ((WebScreenModel) this.receiver).onWebPageStarted((WebView) first, (String) second);
                break;
            case 6:
                ((WebScreenModel) this.receiver).onWebPageFinished((WebView) first, (String) second);
                break;
            case 7:
                ((WebScreenModel) this.receiver).onWebPageCommitVisible((WebView) first, (String) second);
                break;
            case 8:
                ((DomainSwitcher) this.receiver).handleLoadError((String) first, ((Integer) second).intValue());
                break;
            case 9:
                ((WebScreenModel) this.receiver).onMainFrameHttpError((String) first, ((Integer) second).intValue());
                break;
            default:
                ((WebScreenModel) this.receiver).onSolneTecErrorRequested((String) first, (String) second);
                break;
        }
        return e4.n_2.a;
    }
}
