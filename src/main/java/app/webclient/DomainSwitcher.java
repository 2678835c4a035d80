/*
 * Counts main-frame load failures per host in DomainManager's shared counters and moves
 * DomainManager.currentDomain to another known domain once the current one has failed often
 * enough. The caller first counts a failure with handleLoadError, then asks
 * shouldSwitchDomainForFailedUrl, and on true calls switchCurrentDomain, which records the left
 * domain, counts the switch, notifies the callbacks and reloads the same path on the new host.
 * Failure counts are shared through DomainManager, while abandoned and switches belong to this
 * instance. The threshold and the switch limit are read through functions on every check, so they
 * can change between calls.
 */
package app.webclient;

import app.bridge.DomainManager;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/** Moves the web screen to another known domain when the current one keeps failing. */
public final class DomainSwitcher {
    public final CoroutineScope scope;
    public final Function0 failureThreshold;
    public final Function0 maxSwitches;
    public final Function0 webView;
    public final Function1 onSwitched;
    public final Function3 logSnapshot;
    public final Function1 loadFallbackUrl;
    public final Function0 showDomainSwitchLoading;
    public final Function0 showUnknownLoadError;
    public final Function0 showNetworkError;
    public final Function2 trackDomainSwitch;
    public final Function1 rebuildForDomainSwitch;
    /** The domains this screen has already left. */
    public final HashSet<String> abandoned = new HashSet<>();
    /**
     * Successful switches so far; only shouldSwitchDomainForFailedUrl compares it with
     * maxSwitches, and switchCurrentDomain does not check it.
     */
    public int switches;

    public DomainSwitcher(CoroutineScope scope, Function0 failureThreshold, Function0 maxSwitches, Function0 webView, Function1 onSwitched, Function3 logSnapshot, Function1 loadFallbackUrl, Function0 showDomainSwitchLoading, Function0 showUnknownLoadError, Function0 showNetworkError, Function2 trackDomainSwitch, Function1 rebuildForDomainSwitch) {
        this.scope = scope;
        this.failureThreshold = failureThreshold;
        this.maxSwitches = maxSwitches;
        this.webView = webView;
        this.onSwitched = onSwitched;
        this.logSnapshot = logSnapshot;
        this.loadFallbackUrl = loadFallbackUrl;
        this.showDomainSwitchLoading = showDomainSwitchLoading;
        this.showUnknownLoadError = showUnknownLoadError;
        this.showNetworkError = showNetworkError;
        this.trackDomainSwitch = trackDomainSwitch;
        this.rebuildForDomainSwitch = rebuildForDomainSwitch;
    }

    /**
     * Lowercases with Locale.ROOT so that comparisons with currentDomain do not depend on the
     * device locale; returns null for a null URL or for a URL without a host, such as
     * "about:blank".
     */
    private static String hostOf(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null ? host.toLowerCase(Locale.ROOT) : null;
    }

    /** Counts a main-frame failure against the URL's host. */
    public final void handleLoadError(String url, int code) {
        // The code argument is not used; each call adds one to the host's counter, creating the
        // counter at zero first.
        String host = hostOf(url);
        if (host != null) {
            ((AtomicInteger) DomainManager.failureCounts.computeIfAbsent(host, key -> new AtomicInteger())).incrementAndGet();
        }
    }

    /** The next known domain after the current one that this screen has not left yet, or null. */
    public final String nextDomain() {
        List domains = DomainManager.domains;
        String current = DomainManager.currentDomain;
        // Example with domains [a, b, c] and current b: start is 1, so i=1 gives c, i=2 gives a
        // and i=3 gives b, which is skipped. If current is not in the list, start is -1 and the
        // search begins at index 0. An empty list returns null.
        int start = domains.indexOf(current);
        for (int i = 1; i <= domains.size(); i++) {
            String candidate = (String) domains.get((start + i + domains.size()) % domains.size());
            if (!candidate.equals(current) && !this.abandoned.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** True when the URL is on the current domain, that domain failed often enough, and another is left to try. */
    public final boolean shouldSwitchDomainForFailedUrl(String url) {
        String host = hostOf(url);
        // Only failures on the current domain can lead to a switch; a failed URL on any other host
        // returns false.
        if (host == null || !host.equals(DomainManager.currentDomain)) {
            return false;
        }
        AtomicInteger failures = (AtomicInteger) DomainManager.failureCounts.get(host);
        // Example: threshold 3, three counted failures, 0 switches against a limit of 2, and an
        // unabandoned domain left gives true; a fourth failure after two switches gives false.
        return failures != null && failures.get() >= ((Integer) this.failureThreshold.invoke()).intValue()
                && this.switches < ((Integer) this.maxSwitches.invoke()).intValue() && nextDomain() != null;
    }

    public final void switchCurrentDomain() {
        String from = DomainManager.currentDomain;
        String next = nextDomain();
        WebView view = (WebView) this.webView.invoke();
        // With no other domain to try, nothing changes: a recorded failure on the current domain
        // shows the network error, and otherwise the unknown load error is shown.
        if (next == null) {
            AtomicInteger failures = (AtomicInteger) DomainManager.failureCounts.get(from);
            this.logSnapshot.invoke("switchDomain", view, "from=" + from + " to=none");
            (failures != null && failures.get() > 0 ? this.showNetworkError : this.showUnknownLoadError).invoke();
            return;
        }
        // Once a domain is in abandoned, nextDomain skips it for the rest of this instance, so
        // after every domain has been left it returns null.
        this.abandoned.add(from);
        this.switches++;
        // The shared current domain is updated before the callbacks run, so they already see the
        // new domain.
        DomainManager.currentDomain = next;
        this.onSwitched.invoke(next);
        this.trackDomainSwitch.invoke(from, next);
        this.showDomainSwitchLoading.invoke();
        this.logSnapshot.invoke("switchDomain", view, "from=" + from + " to=" + next);
        // The same path and query under the new domain; a view with no URL starts at the domain's root.
        String url = view != null ? view.getUrl() : null;
        if (url == null || hostOf(url) == null) {
            this.loadFallbackUrl.invoke("https://" + next + "/");
        } else {
            this.rebuildForDomainSwitch.invoke(Uri.parse(url).buildUpon().encodedAuthority(next).build().toString());
        }
    }
}
