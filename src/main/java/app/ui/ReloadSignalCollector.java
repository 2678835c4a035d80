package app.ui;

import app.bridge.JsBridgeManager;
import app.bridge.ReloadSignal;

import java.util.HashMap;

/** Id 7: collects the reload signals in source (EventHub's) and sends each new one to the page as onReloadSignal. */
public final class ReloadSignalCollector extends k4.i_2 implements r4.e {
    public final int id;
    public final JsBridgeManager manager;
    public final Object source;
    public int state;

    public ReloadSignalCollector(JsBridgeManager manager, Object source, kotlin.coroutines.Continuation continuation, int id) {
        super(2, continuation);
        this.manager = manager;
        this.source = source;
        this.id = id;
    }

    @Override
    public final kotlin.coroutines.Continuation k(kotlin.coroutines.Continuation continuation, Object value) {
        return new ReloadSignalCollector(this.manager, this.source, continuation, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((ReloadSignalCollector) k((kotlin.coroutines.Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        // Collecting a StateFlow ends only by cancellation, which the line above rethrows.
        if (this.state != 0) {
            throw new kotlin.KotlinNothingValueException();
        }
        this.state = 1;
        // Drops the signal the hub holds already, which came before this page.
        return kotlinx.coroutines.flow.FlowKt.drop((kotlinx.coroutines.flow.Flow) this.source, 1).collect((value, continuation) -> {
            ReloadSignal signal = (ReloadSignal) value;
            if (signal != null) {
                HashMap payload = new HashMap();
                payload.put("id", signal.id);
                payload.put("reason", signal.reason);
                payload.put("entryUrl", signal.entryUrl);
                this.manager.webViewBridge.sendEvent("onReloadSignal", payload);
            }
            return e4.n_2.a;
        }, this);
    }
}
