/*
 * Renames SuspendLambda's two hooks: subclasses implement k and m, and the final create and
 * invokeSuspend only forward to them, with k taking create's two arguments in swapped order.
 */
package k4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** SuspendLambda under its short name: k is create, m is invokeSuspend. */
public abstract class i_2 extends SuspendLambda {
    public i_2(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    public abstract Continuation k(Continuation completion, Object value);

    public abstract Object m(Object result);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return k(completion, value);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return m(result);
    }
}
