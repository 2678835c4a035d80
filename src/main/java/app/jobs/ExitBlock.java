package app.jobs;

import app.bridge.WebViewBridge;
import app.monitor.BackState;
import app.webclient.JsBridgeHandler;

/**
 * Id 5: asks the page (request onNativeExit) to confirm exit request requestId; the page confirms
 * through confirmExitApp. If the page fails or does not answer, the intercept ends and exitAction
 * runs, as without a bridge.
 */
public final class ExitBlock extends k4.i_2 implements r4.e {
    public final WebViewBridge bridge;
    public final r4.a_2 exitAction;
    public final JsBridgeHandler handler;
    public final int id;
    public final String requestId;
    public int state;

    public ExitBlock(WebViewBridge bridge, JsBridgeHandler handler, String requestId, r4.a_2 exitAction, kotlin.coroutines.Continuation continuation, int id) {
        super(2, continuation);
        this.bridge = bridge;
        this.handler = handler;
        this.requestId = requestId;
        this.exitAction = exitAction;
        this.id = id;
    }

    @Override
    public final kotlin.coroutines.Continuation k(kotlin.coroutines.Continuation continuation, Object value) {
        return new ExitBlock(this.bridge, this.handler, this.requestId, this.exitAction, continuation, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((ExitBlock) k((kotlin.coroutines.Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        try {
            g.a_2.b0(result);
            if (this.state == 0) {
                this.state = 1;
                if (this.bridge.request("onNativeExit", f4.x_2.N(new kotlin.Pair("requestId", this.requestId)), 3000L, this) == suspended) {
                    return suspended;
                }
            }
        } catch (java.util.concurrent.CancellationException cancelled) {
            throw cancelled;
        } catch (Exception failed) {
            // A BridgeException or a TimeoutException. Nothing happens if the page confirmed
            // meanwhile or a newer request replaced this one.
            if (this.requestId.equals(this.handler.exitRequestId)) {
                this.handler.exitRequestId = null;
                this.handler.backState = new BackState();
                this.exitAction.a();
            }
        }
        return e4.n_2.a;
    }
}
