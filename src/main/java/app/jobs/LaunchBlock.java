package app.jobs;

import app.events.EventHub;

/**
 * Id 7: collects ReloadSignals.pending and hands every signal to EventHub, so it outlives the
 * screen consuming it. An equal signal set again is no change, so many collectors pass it once.
 */
public final class LaunchBlock extends k4.i_2 implements r4.e {
    public final int id;
    public int state;

    public LaunchBlock(int arity, kotlin.coroutines.Continuation continuation, int id) {
        super(arity, continuation);
        this.id = id;
    }

    @Override
    public final kotlin.coroutines.Continuation k(kotlin.coroutines.Continuation continuation, Object value) {
        return new LaunchBlock(2, continuation, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((LaunchBlock) k((kotlin.coroutines.Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        // A StateFlow's collect ends only by cancellation, which the line above rethrows.
        if (this.state != 0) {
            throw new kotlin.KotlinNothingValueException();
        }
        this.state = 1;
        return app.bridge.ReloadSignals.pending.collect((value, continuation) -> {
            if (value != null) {
                EventHub.INSTANCE.getSignals().setValue((app.bridge.ReloadSignal) value);
            }
            return e4.n_2.a;
        }, this);
    }
}
