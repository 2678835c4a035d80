/*
 * Runs when a load's watchdog fires and escalates step by step. It does nothing if the content has
 * shown or a rebuild is under way; otherwise it marks the load timed out, logs a snapshot and
 * chooses one recovery. All the state it reads and changes lives on the WebLoadController it
 * holds.
 */
package app.tasks;

import app.webclient.WebLoadController;

import android.webkit.WebView;

/** A silent timeout, handled on the UI thread for the current load. */
public final class PostRunnable implements Runnable {
    public final int id;
    public final WebLoadController controller;
    public final String reason;

    public PostRunnable(int id, WebLoadController controller, String reason) {
        this.id = id;
        this.controller = controller;
        this.reason = reason;
    }

    @Override
    public final void run() {
        WebLoadController controller = this.controller;
        boolean visible;
        synchronized (controller.tracker) {
            visible = controller.tracker.contentVisible;
        }
        // The page showed, or the view is being replaced, since the watchdog fired.
        if (visible || Boolean.TRUE.equals(controller.rebuilding.invoke())) {
            return;
        }
        controller.timedOut = true;
        String url = (String) controller.currentUrl.invoke();
        controller.logSnapshot.invoke("silentTimeout", (WebView) controller.webView.invoke(), "reason=" + this.reason);
        // The order matters. A domain switch comes first; otherwise the first timeout asks for a
        // silent rebuild and sets silentRebuildRequested, so any later timeout on the same
        // controller goes to the error request instead.
        if (Boolean.TRUE.equals(controller.shouldSwitchDomain.invoke(url))) {
            controller.switchDomain.invoke();
        } else if (!controller.silentRebuildRequested) {
            controller.silentRebuildRequested = true;
            controller.onSilentRebuildRequested.invoke(this.reason);
        } else {
            controller.onSolneTecErrorRequested.invoke(url, this.reason);
        }
    }
}
