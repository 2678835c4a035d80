package app.webclient;

import app.bridge.WebPageTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/** Follows the current load: its flags, its watchdog generation, and what a silent timeout does (PostRunnable 8). */
public final class WebLoadController {
    public final CoroutineScope scope;
    public final String initialUrl;
    public final EntryInfo entryInfo;
    public final WebPageTracker tracker;
    public final Function0 webView;
    public final Function0 currentUrl;
    public final Function0 rebuilding;
    public final Function3 logSnapshot;
    public final Function1 shouldSwitchDomain;
    public final Function0 switchDomain;
    public final Function1 onSilentRebuildRequested;
    public final Function2 onSolneTecErrorRequested;
    public boolean pendingLoad;
    public boolean loadFinished;
    public boolean timedOut;
    /** Raised for every load the screen starts again, so a guard scheduled for an earlier load lets it be. */
    public int watchdogId;
    /** A silent timeout asks for one silent rebuild; the next reports the error. */
    public boolean silentRebuildRequested;

    public WebLoadController(CoroutineScope scope, String initialUrl, EntryInfo entryInfo, WebPageTracker tracker, Function0 webView, Function0 currentUrl, Function0 rebuilding, Function3 logSnapshot, Function1 shouldSwitchDomain, Function0 switchDomain, Function1 onSilentRebuildRequested, Function2 onSolneTecErrorRequested) {
        this.scope = scope;
        this.initialUrl = initialUrl;
        this.entryInfo = entryInfo;
        this.tracker = tracker;
        this.webView = webView;
        this.currentUrl = currentUrl;
        this.rebuilding = rebuilding;
        this.logSnapshot = logSnapshot;
        this.shouldSwitchDomain = shouldSwitchDomain;
        this.switchDomain = switchDomain;
        this.onSilentRebuildRequested = onSilentRebuildRequested;
        this.onSolneTecErrorRequested = onSolneTecErrorRequested;
    }
}
