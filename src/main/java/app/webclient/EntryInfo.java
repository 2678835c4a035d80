/*
 * Records, once and in the constructor, how the web screen was started: where the entry came from
 * (the "source" query parameter), the route from the URL's fragment or path, the intent flags,
 * process age, values an earlier run left in shared preferences, and the installed WebView
 * version. Every field is final, so the object is a snapshot taken at construction.
 */
package app.webclient;

import app.core.AppHolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.webkit.WebView;

/** How this start of the web screen came about: the entry URL's route, the process, and what earlier runs stored. */
public final class EntryInfo {
    /** A renderer crash this recent makes the start high-risk. */
    public static final long RECENT_RENDERER_GONE_MS = 10 * 60 * 1000L;

    public final Context context;
    public final String initialUrl;
    public final String entrySource;
    public final String entryRoute;
    public final String entryRawRoute;
    public final String entryRouteReason;
    public final int entryFlags;
    public final long processAgeMs;
    public final String lastTopUrl;
    public final boolean recentRendererGone;
    public final Long recentRendererGoneAgeMs;
    public final boolean highRisk;
    public final String webViewVersion;

    public EntryInfo(Context context, String initialUrl) {
        this.context = context;
        this.initialUrl = initialUrl;
        Uri uri = Uri.parse(initialUrl);
        String source = uri.getQueryParameter("source");
        // A URL without a "source" parameter is counted as a launcher start.
        this.entrySource = source != null ? source : "launcher";
        // A hash route ("#/page") names the page when present; otherwise the path does.
        String fragment = uri.getFragment();
        this.entryRawRoute = fragment;
        String path = uri.getPath();
        this.entryRoute = fragment != null ? fragment : (path == null || path.isEmpty() ? "/" : path);
        this.entryRouteReason = fragment != null ? "hash_route" : null;
        // 0 when the context is not an Activity or the activity has no intent.
        this.entryFlags = context instanceof Activity && ((Activity) context).getIntent() != null ? ((Activity) context).getIntent().getFlags() : 0;
        // Both values come from the elapsedRealtime clock, so the age counts time spent asleep and
        // does not change when the wall clock changes.
        this.processAgeMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        SharedPreferences prefs = AppHolder.store.prefs();
        this.lastTopUrl = prefs.getString("web_last_top_url", null);
        long goneAt = prefs.getLong("web_renderer_gone_at", 0L);
        long age = System.currentTimeMillis() - goneAt;
        // Example: a crash stored 4 minutes ago gives an age of 240000, which is under 600000, so
        // it counts as recent. A stored 0 means nothing was recorded. A negative age, from a wall
        // clock set back, does not count.
        this.recentRendererGone = goneAt > 0 && age >= 0 && age < RECENT_RENDERER_GONE_MS;
        this.recentRendererGoneAgeMs = this.recentRendererGone ? Long.valueOf(age) : null;
        // High risk is set only from a recent renderer crash.
        this.highRisk = this.recentRendererGone;
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        // "unknown" when there is no WebView provider package or it has no version name.
        this.webViewVersion = webViewPackage != null && webViewPackage.versionName != null ? webViewPackage.versionName : "unknown";
    }
}
