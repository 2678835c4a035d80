/*
 * Handles one back press on the web screen in a fixed order. A full-screen custom view is hidden
 * first. Otherwise the newest queued bridge entry is dropped, then the native screen stack is
 * popped. Only when none of these apply is leaving considered. Leaving depends on the page's back
 * state: if it is disabled, expired, or no bridge exists, the exit action runs at once; otherwise
 * a job is started that asks the page and is given the exit action.
 */
package app.solnetec;

import app.bridge.JsBridgeManager;
import app.bridge.WebViewBridge;
import app.jobs.ExitBlock;
import app.monitor.BackState;
import app.webclient.JsBridgeHandler;
import app.screen.ScreenStack;
import app.ui.BackExitAction;
import app.util.UrlUtils;
import app.webscreen.WebPageUiState;
import app.webscreen.WebScreenModel;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

public final class BackPressHandler implements r4.a_2 {
    public final androidx.compose.runtime.MutableState backDispatcher;
    public final androidx.compose.runtime.State uiState;
    public final Context context;
    public final ScreenStack screenStack;
    public final WebScreenModel owner;

    public BackPressHandler(WebScreenModel webScreenModel, ScreenStack screenStack, androidx.compose.runtime.State uiState, Context context, androidx.compose.runtime.MutableState backDispatcher) {
        this.owner = webScreenModel;
        this.screenStack = screenStack;
        this.uiState = uiState;
        this.context = context;
        this.backDispatcher = backDispatcher;
    }

    /**
     * Every branch returns the same value, so a caller cannot tell from the result which step was
     * taken.
     */
    @Override
    public final Object a() {
        View view = ((WebPageUiState) this.uiState.getValue()).customView;
        WebScreenModel webScreenModel = this.owner;
        if (view != null) {
            webScreenModel.hideFullScreenCustomView(true);
        } else {
            // Built on each press even when a later branch never runs it; this one action serves
            // every exit path below.
            BackExitAction backExitAction = new BackExitAction(6, this.context, this.backDispatcher);
            ArrayList arrayList = webScreenModel.jsBridgeQueue;
            if (!arrayList.isEmpty()) {
                // Only the last entry is removed, so each press unwinds one queued item; the event
                // is sent only when both the manager and its bridge exist, but the entry is
                // removed either way.
                arrayList.remove(UrlUtils.lastIndex(arrayList));
                JsBridgeManager jsBridgeManager = webScreenModel.jsBridgeManager;
                if (jsBridgeManager != null) {
                    WebViewBridge webViewBridge = jsBridgeManager.webViewBridge;
                    if (webViewBridge != null) {
                        webViewBridge.sendEvent("onNativeBack", null);
                    }
                }
            } else {
                ScreenStack screenStack = this.screenStack;
                if (screenStack.backStack.canPop()) {
                    screenStack.pop();
                } else {
                    JsBridgeHandler jsBridgeHandler = webScreenModel.jsBridgeHandler;
                    jsBridgeHandler.getClass();
                    BackState backState = jsBridgeHandler.backState;
                    if (backState.enabled) {
                        Long deadline = backState.expiresAt;
                        // A null deadline never expires; a past deadline on the elapsed-realtime
                        // clock resets the state to a fresh BackState before exiting, so the next
                        // press starts clean.
                        if (deadline != null && SystemClock.elapsedRealtime() > deadline.longValue()) {
                            jsBridgeHandler.backState = new BackState();
                            backExitAction.a();
                        } else {
                            WebViewBridge webViewBridge2 = (WebViewBridge) jsBridgeHandler.bridgeProvider.a();
                            if (webViewBridge2 == null) {
                                backExitAction.a();
                            } else {
                                // Asks the page before exiting, unless such a request is still running.
                                kotlinx.coroutines.Job exitJob = jsBridgeHandler.exitJob;
                                if (exitJob == null || !exitJob.isActive()) {
                                    // Bumped only when a new request starts, so the id suffix
                                    // counts requests rather than presses.
                                    jsBridgeHandler.exitAttempts++;
                                    // Base 36 keeps the stamp short: 1,700,000,000,000 ms lies
                                    // between 36^7 and 36^8, giving eight characters, and a third
                                    // attempt yields exit-<stamp>-3.
                                    String stamp = Long.toString(System.currentTimeMillis(), 36);
                                    s4.h_2.d(stamp, "toString(...)");
                                    String requestId = "exit-" + stamp + "-" + jsBridgeHandler.exitAttempts;
                                    jsBridgeHandler.exitRequestId = requestId;
                                    jsBridgeHandler.exitRequestedAt = SystemClock.elapsedRealtime();
                                    // Keeping the job lets a later press see it active and skip
                                    // starting a second request.
                                    jsBridgeHandler.exitJob = C4.A_2.q(jsBridgeHandler.scope, null, new ExitBlock(webViewBridge2, jsBridgeHandler, requestId, backExitAction, null, 5), 3);
                                }
                            }
                        }
                    } else {
                        backExitAction.a();
                    }
                }
            }
        }
        return e4.n_2.a;
    }
}
