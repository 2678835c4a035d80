/*
 * Holds three coroutine bodies chosen by label. Label 0 reacts to a reload signal by loading a
 * fresh, cache-busted entry URL. Label 1 hands two child blocks to the receiver scope, one built
 * from ReloadSignalCollector with the bridge manager and source. Label 2 writes a Long into a
 * preferences entry. k makes a new instance with the same payload and source; e calls k and then
 * runs m on that copy.
 */
package app.solnetec;

import androidx.compose.runtime.State;

import app.bridge.CacheBuster;
import app.bridge.JsBridgeManager;
import app.bridge.ReloadSignal;
import app.bridge.ReloadSignals;
import app.entry.EntryUrlResolver;
import app.jobs.LaunchBlock;
import app.navigation.RouteMapper;
import app.ui.ReloadSignalCollector;
import app.util.UrlUtils;
import app.webscreen.WebErrorKind;
import app.webscreen.WebPageUiState;
import app.webscreen.WebScreenModel;

import android.util.Log;

public final class WebReloadJob extends k4.i_2 implements r4.e {
    // Selects which of the merged coroutine bodies this instance runs.
    public final int label;
    /**
     * Not final because, for labels 1 and 2, k fills it after construction with the receiver scope
     * or preferences; for label 0 it holds the screen model.
     */
    public Object owner;
    public final Object payload;
    public final Object source;

    public WebReloadJob(WebScreenModel webScreenModel, RouteMapper routeMapper, State reloadSignalState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.label = 0;
        this.owner = webScreenModel;
        this.payload = routeMapper;
        this.source = reloadSignalState;
    }

    /**
     * Used for labels 1 and 2; owner stays null until k assigns it.
     */
    public WebReloadJob(Object payload, Object source, kotlin.coroutines.Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.payload = payload;
        this.source = source;
    }

    @Override
    public final kotlin.coroutines.Continuation k(kotlin.coroutines.Continuation continuation, Object value) {
        // Label 0 ignores the value argument and carries its own owner over, so its receiver scope
        // is never stored.
        switch (this.label) {
            case 0:
                return new WebReloadJob((WebScreenModel) this.owner, (RouteMapper) this.payload, (State) this.source, continuation);
            case 1:
                WebReloadJob webReloadJob = new WebReloadJob((JsBridgeManager) this.payload, this.source, continuation, 1);
                webReloadJob.owner = value;
                return webReloadJob;
            default:
                // Any label other than 0 or 1 is treated as the preferences write.
                WebReloadJob webReloadJob2 = new WebReloadJob((androidx.datastore.preferences.core.Preferences.Key) this.payload, (Long) this.source, continuation, 2);
                webReloadJob2.owner = value;
                return webReloadJob2;
        }
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        switch (this.label) {
            case 0:
                ((WebReloadJob) k((kotlin.coroutines.Continuation) completion, (kotlinx.coroutines.CoroutineScope) receiver)).m(e4.n_2.a);
                return e4.n_2.a;
            case 1:
                ((WebReloadJob) k((kotlin.coroutines.Continuation) completion, (kotlinx.coroutines.CoroutineScope) receiver)).m(e4.n_2.a);
                return e4.n_2.a;
            default:
                ((WebReloadJob) k((kotlin.coroutines.Continuation) completion, (androidx.datastore.preferences.core.MutablePreferences) receiver)).m(e4.n_2.a);
                return e4.n_2.a;
        }
    }

    @Override
    public final Object m(Object result) {
        int i = this.label;
        kotlin.Unit unit = e4.n_2.a;
        Object source = this.source;
        Object payload = this.payload;
        switch (i) {
            case 0:
                WebScreenModel webScreenModel = (WebScreenModel) this.owner;
                g.a_2.b0(result);
                ReloadSignal reloadSignal = (ReloadSignal) ((State) source).getValue();
                // A null signal in the state means there is nothing to reload.
                if (reloadSignal != null) {
                    String reason = reloadSignal.reason;
                    long signalId = reloadSignal.id;
                    kotlinx.coroutines.flow.MutableStateFlow mutableState = ReloadSignals.pending;
                    ReloadSignal reloadSignal2 = (ReloadSignal) mutableState.getValue();
                    // Only the most recent signal triggers a reload; it is consumed here.
                    if (reloadSignal2 != null && reloadSignal2.id == signalId) {
                        mutableState.setValue(null);
                        Log.i("webTrace", "WebReloadSignal received reason=" + reason + " current=" + webScreenModel.webView.getUrl());
                        String entryUrl = reloadSignal.entryUrl;
                        // Without an entry URL on the signal, one is resolved from the route
                        // mapper.
                        if (entryUrl == null) {
                            entryUrl = EntryUrlResolver.resolve((RouteMapper) payload);
                        }
                        s4.h_2.e(entryUrl, "entryUrl");
                        String cacheBustKey = String.valueOf(System.currentTimeMillis());
                        // An empty entry URL falls back to initialUrl before normalizing; the _t
                        // timestamp then makes the target differ from earlier loads.
                        String normalized = UrlUtils.normalize(entryUrl.length() == 0 ? webScreenModel.initialUrl : entryUrl);
                        s4.h_2.e(normalized, "url");
                        s4.h_2.e(cacheBustKey, "cacheBustKey");
                        String target = UrlUtils.appendQuery(normalized, "_t", cacheBustKey);
                        Log.i("webTrace", "reloadEntryUrl reason=" + reason + " entryUrl=" + entryUrl + " initialUrl=" + webScreenModel.initialUrl + " current=" + webScreenModel.webView.getUrl() + " target=" + target);
                        // Performs the same resets as the non-recovery retry (watchdog stopped,
                        // URL recorded and marked, flags cleared), but uiState is also reset to a
                        // LOADING state with progress zero.
                        webScreenModel.webTracker.stopWatchdog();
                        webScreenModel.currentUrl = target;
                        CacheBuster.markReload(target);
                        webScreenModel.rebuilding = false;
                        webScreenModel.recoveryPending = false;
                        kotlinx.coroutines.flow.MutableStateFlow mutableState2 = webScreenModel.uiState;
                        while (true) {
                            Object value = mutableState2.getValue();
                            WebPageUiState webPageUiState = (WebPageUiState) value;
                            s4.h_2.e(webPageUiState, "$this$setState");
                            if (mutableState2.compareAndSet(value, WebPageUiState.copy(webPageUiState, 0.0f, true, WebErrorKind.LOADING, false, null, 16))) {
                                break;
                            }
                        }
                        webScreenModel.appNavigator.navigate(webScreenModel.routeMapper.map(target), true);
                    }
                }
                return unit;
            case 1:
                g.a_2.b0(result);
                kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.owner;
                // Both child blocks receive the scope that k saved in owner; this body returns
                // right after handing them over.
                C4.A_2.q(coroutineScope, null, new ReloadSignalCollector((JsBridgeManager) payload, source, null, 7), 3);
                C4.A_2.q(coroutineScope, null, new LaunchBlock(2, null, 7), 3);
                return unit;
            default:
                g.a_2.b0(result);
                ((androidx.datastore.preferences.core.MutablePreferences) this.owner).set((androidx.datastore.preferences.core.Preferences.Key) payload, (Long) source);
                return unit;
        }
    }
}
