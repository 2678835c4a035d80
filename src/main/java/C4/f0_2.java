/*
 * A Kotlin function reference of one argument. invoke casts the stored receiver according to id
 * and calls the matching method with the argument as a String. Ids 15, 16, 17 and 19 return
 * e4.n_2.a; every other id returns the called method's Boolean.
 */
package C4;

import app.bridge.WebPageTracker;
import app.webclient.DomainSwitcher;
import app.webclient.JsBridgeHandler;
import app.webscreen.WebScreenModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** A reference to a method of one argument; id picks which. */
public final class f0_2 extends FunctionReferenceImpl implements Function1 {
    public final int id;

    public f0_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object invoke(Object value) {
        // The receiver must have the type its id expects, or the cast throws ClassCastException;
        // any id other than 15 to 19 goes to JsBridgeHandler.
        switch (this.id) {
            case 15:
                ((WebPageTracker) this.receiver).recordJsConsoleMessage((String) value);
                return e4.n_2.a;
            case 16:
                ((WebScreenModel) this.receiver).rebuildForDomainSwitch((String) value);
                return e4.n_2.a;
            case 17:
                ((WebScreenModel) this.receiver).loadFallbackUrl((String) value);
                return e4.n_2.a;
            case 18:
                return Boolean.valueOf(((DomainSwitcher) this.receiver).shouldSwitchDomainForFailedUrl((String) value));
            case 19:
                ((WebScreenModel) this.receiver).onSilentRebuildRequested((String) value);
                return e4.n_2.a;
            default:
                return Boolean.valueOf(((JsBridgeHandler) this.receiver).confirmExitApp((String) value));
        }
    }
}
