/*
 * A bound reference whose invoke unboxes the four arguments from
 * WebViewClientAdapter.onRenderProcessGone and passes them to onWebRenderProcessGone on the
 * receiver.
 */
package app.webscreen;

import android.webkit.WebView;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** The reference to WebScreenModel.onWebRenderProcessGone. */
public final class Function4Ref extends FunctionReferenceImpl implements Function4 {
    public Function4Ref(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object view, Object didCrash, Object priority, Object current) {
        ((WebScreenModel) this.receiver).onWebRenderProcessGone((WebView) view, (Boolean) didCrash, (Integer) priority, ((Boolean) current).booleanValue());
        return e4.n_2.a;
    }
}
