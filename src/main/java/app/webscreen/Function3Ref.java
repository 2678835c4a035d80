/*
 * A Kotlin function reference whose invoke picks one of several three-argument methods by id,
 * unboxing the arguments and casting the bound receiver to the type that case needs. Only case 7
 * returns a value of its own; the others fall through to a shared return value.
 */
package app.webscreen;

import app.bridge.WebPageTracker;
import app.webclient.JsBridgeHandler;

import android.webkit.WebView;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** A reference to a method of three arguments; id picks which. */
public final class Function3Ref extends FunctionReferenceImpl implements Function3 {
    public final int id;

    /**
     * The unused argument is ignored, and id is fixed for the life of the object.
     */
    public Function3Ref(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        // Ids 1 and 2 go to WebPageTracker, 4 to WebScreenModel.onMainFrameLoadError and 7 to
        // JsBridgeHandler.setIntercept. Every other id calls the static logWebViewSnapshot, which
        // does not use the receiver.
        switch (this.id) {
            case 1:
                ((WebPageTracker) this.receiver).recordResourceNetworkError(((Boolean) first).booleanValue(), ((Integer) second).intValue(), (String) third);
                break;
            case 2:
                ((WebPageTracker) this.receiver).recordResourceHttpError(((Boolean) first).booleanValue(), ((Integer) second).intValue(), (String) third);
                break;
            case 4:
                ((WebScreenModel) this.receiver).onMainFrameLoadError((String) first, ((Integer) second).intValue(), (String) third);
                break;
            case 7:
                return ((JsBridgeHandler) this.receiver).setIntercept(((Boolean) first).booleanValue(), (String) second, (Long) third);
            default:
                WebScreenModel.logWebViewSnapshot((String) first, (WebView) second, (String) third);
                break;
        }
        return e4.n_2.a;
    }
}
