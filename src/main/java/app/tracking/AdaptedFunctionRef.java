/*
 * Adapts the three-argument trackDomainSwitch to a two-argument function: invoke casts both
 * arguments to String, passes main_frame_error as the reason and returns e4.n_2.a.
 */
package app.tracking;

import app.bridge.WebPageTracker;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.AdaptedFunctionReference;

/** WebPageTracker.trackDomainSwitch(from, to) with its default reason. */
public final class AdaptedFunctionRef extends AdaptedFunctionReference implements Function2 {
    public final int id;

    public AdaptedFunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object invoke(Object from, Object to) {
        ((WebPageTracker) this.receiver).trackDomainSwitch((String) from, (String) to, "main_frame_error");
        return e4.n_2.a;
    }
}
