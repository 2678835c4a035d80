/*
 * Publishes reload requests as a state flow. record wraps the reason and entry URL in a
 * ReloadSignal with a fresh id, logs it and replaces the pending value.
 */
package app.bridge;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** The latest reload request, which the web screen consumes. */
public final class ReloadSignals {
    /**
     * Starts at 1 and rises with each record, so two requests with the same reason and URL still
     * differ and the state flow emits both.
     */
    private static final AtomicLong nextId = new AtomicLong(1);
    public static final MutableStateFlow pending = StateFlowKt.MutableStateFlow(null);

    public static void record(String reason, String entryUrl) {
        ReloadSignal signal = new ReloadSignal(nextId.getAndIncrement(), reason, entryUrl);
        Log.i("webTrace", "WebReloadSignal record reason=" + reason + " entryUrl=" + entryUrl);
        pending.setValue(signal);
    }
}
