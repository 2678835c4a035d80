/*
 * Collects diagnostic state for one WebView page load at a time and sends it as analytics events.
 * startTracking begins a trace: it makes a traceId from a random UUID, zeroes all counters through
 * resetState, tags the URL, sends webview_page_started and launches a watchdog coroutine. As the
 * page loads, the record and on methods update counters and DOM fields under the instance lock,
 * and buildPageState snapshots them into JSON. The event methods merge that snapshot over the
 * common props from propsProvider and send it through trackEvent.
 */
package app.bridge;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import analytics.CommonPropsSupplier;

import android.os.SystemClock;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import core.SuspendBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import ui.TrackerConfig;

public final class WebPageTracker {
    public final CoroutineScope scope;
    public final long watchdogTimeoutMs;
    public final TrackerConfig config;
    public final CommonPropsSupplier propsProvider;
    /**
     * Empty until the first startTracking; buildPageState leaves trace_id out while it is empty.
     */
    public String traceId = "";
    /**
     * Coroutine launched by startTracking. stopWatchdog cancels it, and each new trace replaces
     * it.
     */
    public Job watchdogJob;
    /**
     * Set to native_load_requested by resetState; later values come from onWebViewProgress.
     */
    public String pagePhase;
    public String domProbeStatus;
    public Integer webViewHash;
    public Long contentVisibleAtMs;
    /**
     * elapsedRealtime at the last resetState. It is null before any trace, which makes
     * page_load_elapsed_ms -1.
     */
    public Long pageLoadStartMs;
    public int webViewProgress;
    public boolean contentVisible;
    public boolean loadingOverlayVisible;
    public String domReadyState;
    /**
     * The DOM fields stay null until a probe succeeds, and also when the probe reported a missing
     * or negative value. Null fields are left out of the page state.
     */
    public Integer domBodyChildren;
    public Integer domBodyTextLength;
    public Integer domDocumentHeight;
    public Integer domTitleLength;
    public int mainFrameNetworkErrorCount;
    public int subresourceNetworkErrorCount;
    public int mainFrameHttpErrorCount;
    public int subresourceHttpErrorCount;
    public int subresourceScriptNetworkErrorCount;
    public int subresourceScriptHttpErrorCount;
    /**
     * Incremented by recordResourceHttpError for codes 400 to 499 and 500 to 599 respectively, for
     * main-frame and subresource errors alike.
     */
    public int resourceHttp4xxCount;
    public int resourceHttp5xxCount;
    /**
     * Kind of the last error, network or http. The code and the status are kept in separate
     * fields, so after one error of each kind both appear in the page state.
     */
    public String lastResourceErrorType;
    public Integer lastResourceErrorCode;
    public Integer lastResourceHttpStatus;
    public int jsConsoleErrorCount;
    public int jsConsoleWarningCount;
    /** When the loading overlay was last shown; null while it is hidden. */
    public Long loadTimestamp;
    /**
     * Insertion order fixes the order of the JSON keys. resourceCategory only ever returns one of
     * the seven keys set in the constructor, so the map keeps exactly those.
     */
    public final LinkedHashMap<String, Integer> webResourceRequestCounts;

    public WebPageTracker(CoroutineScope coroutineScope, CommonPropsSupplier propsProvider, TrackerConfig config) {
        this.scope = coroutineScope;
        this.propsProvider = propsProvider;
        this.config = config;
        this.pagePhase = "not_started";
        this.domProbeStatus = "not_run";
        Pair[] counters = new Pair[7];
        Integer zero = 0;
        counters[0] = new Pair("main_frame", zero);
        counters[1] = new Pair("script", zero);
        counters[2] = new Pair("style", zero);
        counters[3] = new Pair("image", zero);
        counters[4] = new Pair("font", zero);
        counters[5] = new Pair("json", zero);
        counters[6] = new Pair("other", zero);
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>(f4.x_2.M(7));
        f4.x_2.Q(counts, counters);
        this.webResourceRequestCounts = counts;
        this.watchdogTimeoutMs = 15000L;
    }

    /** Replaces any existing traceId query parameter with the given one, keeping the fragment. */
    public static String appendTraceId(String url, String traceId) {
        int hashIndex = A4.k_2.i0(url, '#', 0, 6);
        String withoutFragment;
        // The fragment is taken from hashIndex onward, so it keeps its leading '#' and is appended
        // unchanged at the end.
        if (hashIndex >= 0) {
            withoutFragment = A4.k_2.y0(hashIndex, url);
        } else {
            withoutFragment = url;
        }
        String query = "";
        String fragment;
        if (hashIndex >= 0) {
            fragment = url.substring(hashIndex);
        } else {
            fragment = "";
        }
        int queryIndex = A4.k_2.i0(withoutFragment, '?', 0, 6);
        String base = queryIndex >= 0 ? A4.k_2.y0(queryIndex, withoutFragment) : withoutFragment;
        // queryIndex is moved past the '?' so the query holds only the parameters. When there is
        // no '?', the query stays empty.
        if (queryIndex >= 0) {
            queryIndex++;
            query = withoutFragment.substring(queryIndex);
        }
        Iterable parts = A4.k_2.u0(query, new String[]{"&"});
        ArrayList kept = new ArrayList<>();
        for (Object part : parts) {
            String param = (String) part;
            // Empty pieces are skipped as well as old traceId pieces.
            if (param.length() > 0 && !A4.r_2.Y(param, "traceId=", false)) {
                kept.add(part);
            }
        }
        ArrayList params = f4.n_2.z0(kept);
        // The new traceId always goes last, after the kept parameters in their original order.
        params.add("traceId=".concat(traceId));
        return base + "?" + f4.n_2.p0(params, "&", null, null, null, 62) + fragment;
    }

    /**
     * Each event is flushed right after it is tracked. Any SDK exception is logged and swallowed,
     * so callers never see it.
     */
    public static void trackEvent(String eventName, JSONObject props) {
        try {
            TDAnalytics.track(eventName, props);
            TDAnalytics.flush();
            Log.i("SolneTecTracker", "Event: " + eventName + ", Props: " + props);
        } catch (Exception e) {
            Log.e("SolneTecTracker", "TA SDK Track Failed", e);
        }
    }

    /**
     * Reads the JSON that the page's DOM probe returns and sets domProbeStatus to empty, error, ok
     * or parse_error. Only the ok outcome updates the DOM fields; the other outcomes leave the
     * values from an earlier probe in place.
     */
    public final synchronized void parseDomProbe(String jsMetricsRaw) {
        if (jsMetricsRaw == null || A4.k_2.l0(jsMetricsRaw)) {
            domProbeStatus = "empty";
            return;
        }
        try {
            JSONObject probe = new JSONObject(jsMetricsRaw);
            if (probe.has("error")) {
                domProbeStatus = "error";
                return;
            }
            domProbeStatus = "ok";
            domReadyState = probe.optString("readyState", "unknown");
            // A missing or negative number comes back as -1 and is stored as null. A count of 0 is
            // kept, but an absent count drops out of the page state.
            Integer bodyChildren = probe.optInt("bodyChildren", -1);
            domBodyChildren = bodyChildren.intValue() < 0 ? null : bodyChildren;
            Integer bodyTextLength = probe.optInt("bodyTextLength", -1);
            domBodyTextLength = bodyTextLength.intValue() < 0 ? null : bodyTextLength;
            Integer documentHeight = probe.optInt("documentHeight", -1);
            domDocumentHeight = documentHeight.intValue() < 0 ? null : documentHeight;
            Integer titleLength = probe.optInt("titleLength", -1);
            domTitleLength = titleLength.intValue() >= 0 ? titleLength : null;
        } catch (Exception e) {
            domProbeStatus = "parse_error";
        }
    }

    /**
     * Records the latest hash, phase and progress under the lock, for the next page-state
     * snapshot.
     */
    public final synchronized void onWebViewProgress(int appliedHash, String phase, int progress) {
        this.webViewHash = appliedHash;
        this.pagePhase = phase;
        this.webViewProgress = a.a_2.w(progress, 0, 100);
    }

    /**
     * Starts a fresh page-load record: it stamps the load start, sets the phase, and zeroes every
     * counter and DOM field. The method is not synchronized itself; startTracking calls it while
     * holding the lock.
     */
    public final void resetState(Integer appliedHash) {
        this.webViewHash = appliedHash;
        this.pageLoadStartMs = SystemClock.elapsedRealtime();
        this.pagePhase = "native_load_requested";
        this.webViewProgress = 0;
        this.contentVisible = false;
        this.loadingOverlayVisible = false;
        this.domProbeStatus = "not_run";
        this.domReadyState = null;
        this.domBodyChildren = null;
        this.domBodyTextLength = null;
        this.domDocumentHeight = null;
        this.domTitleLength = null;
        this.mainFrameNetworkErrorCount = 0;
        this.subresourceNetworkErrorCount = 0;
        this.mainFrameHttpErrorCount = 0;
        this.subresourceHttpErrorCount = 0;
        this.subresourceScriptNetworkErrorCount = 0;
        this.subresourceScriptHttpErrorCount = 0;
        this.resourceHttp4xxCount = 0;
        this.resourceHttp5xxCount = 0;
        this.lastResourceErrorType = null;
        this.lastResourceErrorCode = null;
        this.lastResourceHttpStatus = null;
        this.jsConsoleErrorCount = 0;
        this.jsConsoleWarningCount = 0;
        // Each existing category is set back to 0 instead of the map being cleared, so all seven
        // request counts are still reported after a reset.
        Iterator it = f4.n_2.y0(this.webResourceRequestCounts.keySet()).iterator();
        while (it.hasNext()) {
            this.webResourceRequestCounts.put((String) it.next(), 0);
        }
    }

    /**
     * Snapshots the tracked state into a new JSON object under the lock. Optional values are left
     * out while unset, counters are always written, and request counts become keys such as
     * web_resource_request_script_count.
     */
    public final synchronized JSONObject buildPageState() throws JSONException {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        JSONObject pageState = new JSONObject();
        if (this.traceId.length() > 0) {
            pageState.put("trace_id", this.traceId);
        }
        Integer hash = this.webViewHash;
        if (hash != null) {
            pageState.put("webview_hash", hash.intValue());
        }
        pageState.put("page_phase", this.pagePhase);
        pageState.put("webview_progress", this.webViewProgress);
        Long loadStart = this.pageLoadStartMs;
        long elapsedMs;
        // The elapsed time is clamped at 0, and it is -1 when no load has started. A start at
        // 10000 ms read at 12500 ms gives 2500.
        if (loadStart != null) {
            elapsedMs = elapsedRealtime - loadStart.longValue();
            if (elapsedMs < 0) {
                elapsedMs = 0;
            }
        } else {
            elapsedMs = -1;
        }
        pageState.put("page_load_elapsed_ms", elapsedMs);
        pageState.put("content_visible", this.contentVisible);
        pageState.put("loading_overlay_visible", this.loadingOverlayVisible);
        pageState.put("dom_probe_status", this.domProbeStatus);
        String readyState = this.domReadyState;
        if (readyState != null) {
            pageState.put("dom_ready_state", readyState);
        }
        Integer bodyChildren = this.domBodyChildren;
        if (bodyChildren != null) {
            pageState.put("dom_body_children", bodyChildren.intValue());
        }
        Integer bodyTextLength = this.domBodyTextLength;
        if (bodyTextLength != null) {
            pageState.put("dom_body_text_length", bodyTextLength.intValue());
        }
        Integer documentHeight = this.domDocumentHeight;
        if (documentHeight != null) {
            pageState.put("dom_document_height", documentHeight.intValue());
        }
        Integer titleLength = this.domTitleLength;
        if (titleLength != null) {
            pageState.put("dom_title_length", titleLength.intValue());
        }
        pageState.put("main_frame_network_error_count", this.mainFrameNetworkErrorCount);
        pageState.put("subresource_network_error_count", this.subresourceNetworkErrorCount);
        pageState.put("main_frame_http_error_count", this.mainFrameHttpErrorCount);
        pageState.put("subresource_http_error_count", this.subresourceHttpErrorCount);
        pageState.put("subresource_script_network_error_count", this.subresourceScriptNetworkErrorCount);
        pageState.put("subresource_script_http_error_count", this.subresourceScriptHttpErrorCount);
        pageState.put("resource_http_4xx_count", this.resourceHttp4xxCount);
        pageState.put("resource_http_5xx_count", this.resourceHttp5xxCount);
        pageState.put("js_console_error_count", this.jsConsoleErrorCount);
        pageState.put("js_console_warning_count", this.jsConsoleWarningCount);
        for (Map.Entry<String, Integer> entry : this.webResourceRequestCounts.entrySet()) {
            pageState.put("web_resource_request_" + entry.getKey() + "_count", entry.getValue().intValue());
        }
        String errorType = this.lastResourceErrorType;
        if (errorType != null) {
            pageState.put("last_resource_error_type", errorType);
        }
        Integer errorCode = this.lastResourceErrorCode;
        if (errorCode != null) {
            pageState.put("last_resource_error_code", errorCode.intValue());
        }
        Integer httpStatus = this.lastResourceHttpStatus;
        if (httpStatus != null) {
            pageState.put("last_resource_http_status", httpStatus.intValue());
        }
        return pageState;
    }

    /**
     * Returns the common props with every page-state key copied over them. A page-state key with
     * the same name as a common prop replaces that prop.
     */
    public final JSONObject buildEventProps() throws JSONException {
        // Falls back to an empty object when the common props cannot be built.
        Object baseProps;
        try {
            baseProps = (JSONObject) this.propsProvider.provide();
        } catch (Throwable th) {
            baseProps = g.a_2.r(th);
        }
        JSONObject props = (JSONObject) (e4.k_2.a(baseProps) != null ? new JSONObject() : baseProps);
        JSONObject pageState = buildPageState();
        Iterator<String> keys = pageState.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            props.put(next, pageState.opt(next));
        }
        return props;
    }

    /**
     * Also works when no watchdog is running. The field is cleared, so a later call does nothing
     * but log.
     */
    public final void stopWatchdog() {
        Log.i("SolneTecTracker", "Watchdog stopped");
        if (this.watchdogJob != null) {
            this.watchdogJob.cancel(null);
        }
        this.watchdogJob = null;
    }

    /**
     * Begins a new trace and returns the URL the caller should load, which carries the new
     * traceId. State is reset before the props are built, so the start event carries zeroed
     * counters. The old watchdog is cancelled before a new one is launched with the tagged URL.
     * Checked exceptions such as JSONException are rethrown unchecked.
     */
    public final synchronized String startTracking(String originalUrl, Integer appliedHash) {
        try {
            String uuid = UUID.randomUUID().toString();
            this.traceId = A4.r_2.W(uuid, "-", "");
            resetState(appliedHash);

            String appendTraceId = appendTraceId(originalUrl, this.traceId);
            JSONObject buildEventProps = buildEventProps();
            buildEventProps.put("url", appendTraceId);
            buildEventProps.put("trace_id", this.traceId);

            trackEvent("webview_page_started", buildEventProps);
            stopWatchdog();
            this.watchdogJob = C4.A_2.q(this.scope, null, new SuspendBlock(this, appendTraceId, null, 9), 3);
            return appendTraceId;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a white-screen check result. The probe JSON is parsed first so the DOM fields in the
     * event come from this check, and the raw string is also sent as js_state.
     */
    public final void reportSolneTecCheck(String failedUrl, String status, String detailJson, String action) {
        try {
            parseDomProbe(detailJson);
            JSONObject buildEventProps = buildEventProps();
            buildEventProps.put("trace_id", this.traceId);
            buildEventProps.put("failed_url", failedUrl);
            buildEventProps.put("result", status);
            buildEventProps.put("js_state", detailJson);
            buildEventProps.put("action", action);

            trackEvent("webview_white_screen_check", buildEventProps);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a domain switch with the page state as it stands now, tagged with the traceId from the
     * last startTracking.
     */
    public final void trackDomainSwitch(String from, String to, String reason) {
        try {
            JSONObject props = buildEventProps();
            props.put("trace_id", this.traceId);
            props.put("from_domain", from);
            props.put("to_domain", to);
            props.put("reason", reason);
            trackEvent("webview_domain_switch", props);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** The request category of a URL, by its path's extension: one of the keys of webResourceRequestCounts. */
    public static String resourceCategory(boolean isMainFrame, String url) {
        if (isMainFrame) {
            return "main_frame";
        }
        String path = android.net.Uri.parse(url).getPath();
        String ext = path != null && path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT) : "";
        switch (ext) {
            case "js":
            case "mjs":
                return "script";
            case "css":
                return "style";
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
            case "svg":
            case "ico":
                return "image";
            case "woff":
            case "woff2":
            case "ttf":
            case "otf":
            case "eot":
                return "font";
            case "json":
                return "json";
            default:
                return "other";
        }
    }

    public final synchronized void recordResourceRequest(boolean isMainFrame, String url) {
        // merge adds 1 to the category's count; since the key always exists already, no new entry
        // is created.
        this.webResourceRequestCounts.merge(resourceCategory(isMainFrame, url), 1, Integer::sum);
    }

    /**
     * Main-frame and subresource errors are counted apart, and script errors are also counted on
     * their own among subresources. The code replaces lastResourceErrorCode, while the last HTTP
     * status is kept.
     */
    public final synchronized void recordResourceNetworkError(boolean isMainFrame, int code, String url) {
        if (isMainFrame) {
            this.mainFrameNetworkErrorCount++;
        } else {
            this.subresourceNetworkErrorCount++;
            if (resourceCategory(false, url).equals("script")) {
                this.subresourceScriptNetworkErrorCount++;
            }
        }
        this.lastResourceErrorType = "network";
        this.lastResourceErrorCode = code;
    }

    public final synchronized void recordResourceHttpError(boolean isMainFrame, int code, String url) {
        if (isMainFrame) {
            this.mainFrameHttpErrorCount++;
        } else {
            this.subresourceHttpErrorCount++;
            if (resourceCategory(false, url).equals("script")) {
                this.subresourceScriptHttpErrorCount++;
            }
        }
        // Codes outside 400 to 599, such as 302, raise only the frame counters above.
        if (code >= 400 && code < 500) {
            this.resourceHttp4xxCount++;
        } else if (code >= 500 && code < 600) {
            this.resourceHttp5xxCount++;
        }
        this.lastResourceErrorType = "http";
        this.lastResourceHttpStatus = code;
    }

    /** Counts the page's console errors and warnings; messages come as "LEVEL: text". */
    public final synchronized void recordJsConsoleMessage(String message) {
        if (message.startsWith("ERROR")) {
            this.jsConsoleErrorCount++;
        } else if (message.startsWith("WARNING")) {
            this.jsConsoleWarningCount++;
        }
    }

    /**
     * Returns the page state alone, without the common props, with checked exceptions rethrown
     * unchecked.
     */
    public final JSONObject currentTraceProps() {
        try {
            return buildPageState();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
