/*
 * Puts several no-argument methods behind one function-reference class: id chooses the call, and
 * the receiver is cast to the class that id expects. invoke and provide return the same value, so
 * one object serves both as a Kotlin Function0 and as a CommonPropsSupplier.
 */
package app.recycle;

import analytics.CommonPropsSupplier;
import app.webclient.DomainSwitcher;
import app.webclient.JsBridgeHandler;
import app.webscreen.WebScreenModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** A reference to a method without arguments; id picks which. */
public final class Function0Ref extends FunctionReferenceImpl implements Function0, CommonPropsSupplier {
    public final int id;

    public Function0Ref(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Ids 1 to 4 and 8 run a method for its effect and return e4.n_2.a. Id 10 returns whatever
        // JsBridgeHandler.clear returns. Every other id, including ids not listed, builds the
        // web-trace properties of a WebScreenModel receiver.
        switch (this.id) {
            case 1:
                ((WebScreenModel) this.receiver).onHideFullScreenCustomView();
                return e4.n_2.a;
            case 2:
                ((WebScreenModel) this.receiver).showDomainSwitchLoading();
                return e4.n_2.a;
            case 3:
                ((WebScreenModel) this.receiver).showUnknownLoadError();
                return e4.n_2.a;
            case 4:
                ((WebScreenModel) this.receiver).showNetworkError();
                return e4.n_2.a;
            case 8:
                ((DomainSwitcher) this.receiver).switchCurrentDomain();
                return e4.n_2.a;
            case 10:
                return ((JsBridgeHandler) this.receiver).clear();
            default:
                return ((WebScreenModel) this.receiver).webTraceProperties();
        }
    }

    @Override
    public final Object provide() {
        return invoke();
    }
}
