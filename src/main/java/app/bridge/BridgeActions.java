package app.bridge;

import app.navigation.RouteMapper;

import java.util.Map;

/**
 * The page's requests, as suspend bodies picked by id: 0 setIntercept, 1 clear, 2 confirmExitApp,
 * 3 add (an entry on the back queue), 4 navigate. The result is the response's payload.
 */
public final class BridgeActions extends k4.i_2 implements r4.e {
    public final int id;
    public final JsBridgeManager manager;
    public Object payload;

    public BridgeActions(JsBridgeManager manager, kotlin.coroutines.Continuation continuation, int id) {
        super(2, continuation);
        this.manager = manager;
        this.id = id;
    }

    @Override
    public final kotlin.coroutines.Continuation k(kotlin.coroutines.Continuation continuation, Object value) {
        BridgeActions actions = new BridgeActions(this.manager, continuation, this.id);
        actions.payload = value;
        return actions;
    }

    @Override
    public final Object e(Object payload, Object completion) {
        return ((BridgeActions) k((kotlin.coroutines.Continuation) completion, payload)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        // Gson reads the page's JSON objects as maps and its numbers as doubles.
        switch (this.id) {
            case 0:
                Map map = (Map) this.payload;
                Number ttlMs = (Number) map.get("ttlMs");
                return this.manager.interceptHandler.invoke(Boolean.TRUE.equals(map.get("enabled")), (String) map.get("reason"), ttlMs == null ? null : Long.valueOf(ttlMs.longValue()));
            case 1:
                return this.manager.clearHandler.invoke();
            case 2:
                return this.manager.exitConfirmHandler.invoke((String) ((Map) this.payload).get("requestId"));
            case 3:
                return this.manager.queue.add(this.payload);
            default:
                this.manager.appNavigator.navigate(RouteMapper.INSTANCE.map((String) ((Map) this.payload).get("url")), false);
                return e4.n_2.a;
        }
    }
}
