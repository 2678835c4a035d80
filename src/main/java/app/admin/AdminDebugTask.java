/*
 * Runs the token-protected admin actions for AdminHttpRouter, with the kind fixed at construction
 * choosing what a() does. Kind 0 resets the domain list and entry URL, kind 1 gathers the in-app
 * admin log plus this process's logcat output, kind 2 records a manual reload signal, kind 3 asks
 * AdminTokens.refresh for a token, and any other kind builds the status report. Every branch ends
 * by serializing a map through RouteTable.json with the router's route table. The branches share
 * state only through static holders such as DomainManager, AdminTokens, AdminLog and
 * AppHolder.store.
 */
package app.admin;

import app.bridge.DomainManager;
import app.bridge.ReloadSignals;
import app.build.BuildInfo;
import app.core.AppHolder;
import app.prefs.PrefsStore;
import app.server.AdminLog;
import app.server.AdminTokens;
import app.server.TokenInfo;
import app.tasks.DebugBlock;
import app.util.Misc;
import app.web.RouteTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A new instance is created for each request by the router's handle methods and is passed to
 * requireAdminToken, which calls a() only after the token check.
 */
public final class AdminDebugTask implements r4.a_2 {
    /**
     * Selects the branch of a(): 0 reset, 1 logs, 2 reload, 3 token refresh, anything else status;
     * the router passes 4 for status.
     */
    public final int kind;
    public final AdminHttpRouter router;

    public AdminDebugTask(AdminHttpRouter adminHttpRouter, int kind) {
        this.kind = kind;
        this.router = adminHttpRouter;
    }

    /**
     * Returns the NanoHTTPD Response built by RouteTable.json; an exception thrown here passes
     * through requireAdminToken, which turns only IllegalArgumentException into a 400.
     */
    @Override
    public final Object a() {
        // The "admin" pair captures the log snapshot before this variable is reassigned to the
        // logcat stdout lines.
        List listReadLines;
        switch (this.kind) {
            case 0:
                String strResolveEntryUrl = "";
                AdminHttpRouter adminHttpRouter = this.router;
                // A DebugBlock is run through C4.A_2.v first, before the log line and the domain
                // changes below.
                C4.A_2.v(new DebugBlock(2, null, 2));
                AdminLog.log("AdminPanel", "debug overrides cleared");
                // The default domain becomes current and is also placed first in the rebuilt
                // domain list.
                DomainManager.currentDomain = "demo-site.example";
                List defaultDomains = u4.a_2.H("demo-site.example");
                // Other domains keep their previous order, skipping entries for which s4.h_2.a
                // with the default domain is true.
                ArrayList otherDomains = new ArrayList<>();
                for (Object domain : DomainManager.domains) {
                    if (!s4.h_2.a((String) domain, "demo-site.example")) {
                        otherDomains.add(domain);
                    }
                }
                // Same list pipeline as the domain override in AdminOverrideTask: the
                // default-domain list is joined with the remaining domains by f4.n_2.t0, and then
                // f4.n_2.i0 and f4.n_2.w0 with 10 produce the stored list.
                DomainManager.domains = f4.n_2.w0(10, f4.n_2.i0(f4.n_2.t0(defaultDomains, otherDomains)));
                AdminLog.log("DomainManager", "Debug domain override cleared, current=" + DomainManager.currentDomain);
                // A further DebugBlock is handed to C4.A_2.q together with DomainManager.scope,
                // after currentDomain and domains already hold the new values.
                C4.A_2.q(DomainManager.scope, null, new DebugBlock(2, null, 4), 3);
                if (A4.k_2.l0("")) {
                    strResolveEntryUrl = "https://" + DomainManager.currentDomain;
                }
                // The reset is recorded with the same entryUrl string that the JSON reply returns.
                ReloadSignals.record("admin_reset", strResolveEntryUrl);
                return RouteTable.json(adminHttpRouter.routes, f4.x_2.N(new kotlin.Pair("entryUrl", strResolveEntryUrl)));
            case 1:
                RouteTable routeTable = this.router.routes;
                Object obj2 = AdminLog.lock;
                // AdminLog.entries is read only while holding AdminLog.lock.
                synchronized (obj2) {
                    listReadLines = f4.n_2.y0(AdminLog.entries);
                }
                kotlin.Pair pair = new kotlin.Pair("admin", listReadLines);
                // Line count for logcat -t, computed by Misc.clamp from 300 with the bounds 50 and
                // 1000.
                int iIntValue = Misc.clamp(300, 50, 1000);
                Object objFailure;
                Process processExec = null;
                try {
                    // -d dumps the buffer and exits instead of streaming, -t keeps only the most
                    // recent lines, and --pid keeps only lines from this app's process.
                    processExec = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", String.valueOf(iIntValue), "--pid", String.valueOf(android.os.Process.myPid())});
                    InputStream inputStream = processExec.getInputStream();
                    s4.h_2.d(inputStream, "getInputStream(...)");
                    Charset charset = A4.a_2.a;
                    // stdout and stderr are both read to the end, with the same charset A4.a_2.a,
                    // before waitFor is called.
                    listReadLines = u4.a_2.P(new BufferedReader(new InputStreamReader(inputStream, charset), 8192));
                    String stderrText = u4.a_2.Q(new BufferedReader(new InputStreamReader(processExec.getErrorStream(), charset), 8192));
                    processExec.waitFor();
                    // An empty stdout is replaced either by one "logcat unavailable: " line
                    // carrying stderrText or by f4.u_2.l; the A4.k_2.l0 check on stderrText picks
                    // between them.
                    if (listReadLines.isEmpty()) {
                        listReadLines = !A4.k_2.l0(stderrText) ? u4.a_2.H("logcat unavailable: ".concat(stderrText)) : f4.u_2.l;
                    }
                    objFailure = listReadLines;
                } catch (Throwable th) {
                    objFailure = g.a_2.r(th);
                } finally {
                    // Ends the child, if still running, and closes its pipes.
                    if (processExec != null) {
                        processExec.destroy();
                    }
                }
                Throwable thExceptionOrNull = e4.k_2.a(objFailure);
                // When e4.k_2.a yields a throwable, logcat becomes a single line such as "logcat
                // unavailable: IOException: " followed by its message, for example when exec
                // cannot start the process.
                Object logcatLines = thExceptionOrNull == null ? objFailure : u4.a_2.H("logcat unavailable: " + thExceptionOrNull.getClass().getSimpleName() + ": " + thExceptionOrNull.getMessage());
                // This branch's reply always carries both keys: "admin" with the log snapshot and
                // "logcat" with the lines or the single error line.
                return RouteTable.json(routeTable, f4.x_2.O(new kotlin.Pair[]{pair, new kotlin.Pair("logcat", (List) logcatLines)}));
            case 2:
                AdminHttpRouter adminHttpRouter2 = this.router;
                PrefsStore prefsStore = AppHolder.store;
                // AppHolder.store has to be set before this branch runs; if it is null, s4.h_2.i
                // is called with "store" and the branch ends by throwing.
                if (prefsStore == null) {
                    s4.h_2.i("store");
                    throw null;
                }
                // A stored entry URL override wins when present; it is run through A4.k_2.z0, and
                // a value that the A4.k_2.l0 check flags is treated as absent.
                String string = prefsStore.prefs().getString("debug_admin_entry_url_override", null);
                if (string != null && (string = A4.k_2.z0(string).toString()) != null && A4.k_2.l0(string)) {
                    string = null;
                }
                // Without a usable override, the entry URL falls back to the value derived from
                // DomainManager.currentDomain, as in the reset branch.
                if (string == null) {
                    string = "";
                    if (A4.k_2.l0("")) {
                        string = "https://" + DomainManager.currentDomain;
                    }
                }
                // The manual reload is recorded with the same URL that the reply returns.
                ReloadSignals.record("admin_manual_reload", string);
                return RouteTable.json(adminHttpRouter2.routes, f4.x_2.N(new kotlin.Pair("entryUrl", string)));
            case 3:
                AdminHttpRouter adminHttpRouter3 = this.router;
                // The caller gets both the token and its expiry in milliseconds, and must send
                // that token on later requests as the x-admin-token header or the token parameter.
                TokenInfo tokenInfoRefresh = AdminTokens.refresh();
                AdminLog.log("HttpServer", "admin token refreshed expiresAt=" + tokenInfoRefresh.expiresAt);
                return RouteTable.json(adminHttpRouter3.routes, f4.x_2.O(new kotlin.Pair[]{new kotlin.Pair("token", tokenInfoRefresh.token), new kotlin.Pair("expiresAtMs", Long.valueOf(tokenInfoRefresh.expiresAt))}));
            // Status branch: the router uses kind 4, but any kind other than 0 to 3 reaches it.
            default:
                AdminHttpRouter adminHttpRouter4 = this.router;
                PrefsStore prefsStore2 = AppHolder.store;
                if (prefsStore2 == null) {
                    s4.h_2.i("store");
                    throw null;
                }
                // Same override lookup as the reload branch; string2 stays null when no usable
                // override is stored.
                String string2 = prefsStore2.prefs().getString("debug_admin_entry_url_override", null);
                if (string2 != null && (string2 = A4.k_2.z0(string2).toString()) != null && A4.k_2.l0(string2)) {
                    string2 = null;
                }
                String str2 = DomainManager.currentDomain;
                // Default entry URL, used only when string2 is null.
                String strResolveEntryUrl2 = !A4.k_2.l0("") ? "" : "https://" + str2;
                RouteTable routeTable2 = adminHttpRouter4.routes;
                kotlin.Pair pair2 = new kotlin.Pair("applicationId", BuildInfo.applicationId);
                kotlin.Pair pair3 = new kotlin.Pair("versionName", BuildInfo.versionName);
                kotlin.text.Regex versionPattern = BuildInfo.versionPattern;
                String str3 = BuildInfo.versionName;
                // displayVersionName is "unknown" for an empty versionName; when
                // BuildInfo.versionPattern matches the whole name, it is groups 1 and 2 joined;
                // any other name is used unchanged.
                if (str3.length() == 0) {
                    str3 = "unknown";
                } else {
                    Matcher matcher = versionPattern.toPattern().matcher(str3);
                    // matches() gates the call, so matchEntire runs only on a full match, and
                    // match is null otherwise.
                    kotlin.text.MatchResult match = matcher.matches() ? versionPattern.matchEntire(str3) : null;
                    if (match != null) {
                        str3 = "" + ((List) match.getGroupValues()).get(1) + ((List) match.getGroupValues()).get(2);
                    }
                }
                kotlin.Pair pair4 = new kotlin.Pair("displayVersionName", str3);
                kotlin.Pair pair5 = new kotlin.Pair("versionCode", BuildInfo.versionCode);
                // env, channel and siteCode are fixed strings in this reply, and debug and
                // adminAllowed are fixed booleans.
                kotlin.Pair pair6 = new kotlin.Pair("env", "qa");
                kotlin.Pair pair7 = new kotlin.Pair("channel", "normal");
                kotlin.Pair pair8 = new kotlin.Pair("siteCode", "demo-site");
                kotlin.Pair pair9 = new kotlin.Pair("debug", Boolean.FALSE);
                kotlin.Pair pair10 = new kotlin.Pair("adminAllowed", Boolean.TRUE);
                // productionRelease is A4.r_2.Y applied to the fixed strings "qa" and "prod", so
                // it does not change between requests.
                kotlin.Pair pair11 = new kotlin.Pair("productionRelease", Boolean.valueOf(A4.r_2.Y("qa", "prod", false)));
                kotlin.Pair pair12 = new kotlin.Pair("currentDomain", str2);
                PrefsStore prefsStore3 = AppHolder.store;
                if (prefsStore3 == null) {
                    s4.h_2.i("store");
                    throw null;
                }
                // domainOverride comes from the separate domain override preference, cleaned the
                // same way and reported as "" when absent; this branch only displays it.
                String string3 = prefsStore3.prefs().getString("debug_admin_domain_override", null);
                if (string3 != null && (string3 = A4.k_2.z0(string3).toString()) != null && A4.k_2.l0(string3)) {
                    string3 = null;
                }
                if (string3 == null) {
                    string3 = "";
                }
                // entryUrl shows the stored override when there is one, and entryUrlOverride
                // reports "" instead of null.
                if (string2 != null) {
                    strResolveEntryUrl2 = string2;
                }
                kotlin.Pair pair13 = new kotlin.Pair("entryUrl", strResolveEntryUrl2);
                kotlin.Pair pair14 = new kotlin.Pair("entryUrlOverride", string2 != null ? string2 : "");
                kotlin.Pair pair15 = new kotlin.Pair("tokenExpiresAtMs", Long.valueOf(AdminTokens.expiresAtMs));
                // The reply has fifteen keys in total; domainOverride is built inline, between
                // currentDomain and entryUrl.
                return RouteTable.json(routeTable2, f4.x_2.O(new kotlin.Pair[]{pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9, pair10, pair11, pair12, new kotlin.Pair("domainOverride", string3), pair13, pair14, pair15}));
        }
    }
}
