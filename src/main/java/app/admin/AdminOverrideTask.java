/*
 * Applies the admin overrides posted to the router: kind 0 sets the entry URL, and any other kind
 * sets the domain. Each branch reads its value with AdminHttpRouter.readParam and validates it,
 * throwing IllegalArgumentException on bad input so that requireAdminToken answers 400. The value
 * is then handed to C4.A_2.v in an OverrideBlock, logged, recorded through ReloadSignals and
 * returned as JSON. The domain branch also updates DomainManager directly.
 */
package app.admin;

import android.net.Uri;

import app.bridge.DomainManager;
import app.bridge.ReloadSignals;
import app.server.AdminLog;
import app.server.OverrideBlock;
import app.util.Misc;
import app.web.RouteTable;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdminOverrideTask implements r4.a_2 {
    /**
     * 0 selects the entry URL branch; any other value selects the domain branch, which the router
     * creates with 1.
     */
    public final int kind;
    public final AdminHttpRouter router;
    /**
     * Request whose parameters or body supply the value; readParam may call parseBody on it.
     */
    public final IHTTPSession session;

    public AdminOverrideTask(AdminHttpRouter adminHttpRouter, IHTTPSession httpSession, int kind) {
        this.kind = kind;
        this.router = adminHttpRouter;
        this.session = httpSession;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                AdminHttpRouter adminHttpRouter = this.router;
                IHTTPSession httpSession = this.session;
                // readParam returns "" when the field is missing, so a missing field and an empty
                // value take the same path.
                String strReadParam = adminHttpRouter.readParam(httpSession, "entryUrl");
                String string = A4.k_2.z0(strReadParam).toString();
                if (A4.k_2.l0(string)) {
                    string = null;
                } else {
                    if (!A4.k_2.b0(string, "://", false)) {
                        string = "https://".concat(string);
                    }
                    // The scheme, compared in lower case so that "HTTPS" passes, must be http or
                    // https, and the host must be present; a value that parses to scheme "ftp", or
                    // to no host, is rejected.
                    Uri uri = Uri.parse(string);
                    String scheme = uri.getScheme();
                    String lowerCase = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                    String host = uri.getHost();
                    if ((!s4.h_2.a(lowerCase, "http") && !s4.h_2.a(lowerCase, "https")) || host == null || A4.k_2.l0(host)) {
                        string = null;
                    }
                }
                // Rejected input throws IllegalArgumentException, which requireAdminToken returns
                // as a 400 with this message.
                if (string == null) {
                    throw new IllegalArgumentException("Entry URL must start with http:// or https://");
                }
                // The value reaches C4.A_2.v, inside an OverrideBlock, only after validation; the
                // log, the reload signal and the reply all use the same string.
                C4.A_2.v(new OverrideBlock(string, null, 1));
                AdminLog.log("AdminPanel", "entry url override set to " + string);
                ReloadSignals.record("admin_entry_url_override", string);
                return RouteTable.json(adminHttpRouter.routes, f4.x_2.N(new kotlin.Pair("entryUrl", string)));
            default:
                AdminHttpRouter adminHttpRouter2 = this.router;
                IHTTPSession httpSession2 = this.session;
                String strReadParam2 = adminHttpRouter2.readParam(httpSession2, "domain");
                // A null result from Misc.normalizeHost rejects the input; the reply and the
                // reload signal use its result, not the raw parameter.
                String strNormalizeHost = Misc.normalizeHost(strReadParam2);
                if (strNormalizeHost == null) {
                    throw new IllegalArgumentException("Domain must be a valid host");
                }
                C4.A_2.v(new OverrideBlock(strNormalizeHost, null, 0));
                AdminLog.log("AdminPanel", "domain override set to " + strNormalizeHost);
                // normalizeHost runs again on its own result, and DomainManager is updated only
                // when that second call returns a non-null value.
                String appliedHost = Misc.normalizeHost(strNormalizeHost);
                if (appliedHost != null) {
                    DomainManager.currentDomain = appliedHost;
                    // The host is placed ahead of the existing domains through the same f4.n_2
                    // pipeline the reset uses, with 10 passed to w0.
                    DomainManager.domains = f4.n_2.w0(10, f4.n_2.i0(f4.n_2.t0(u4.a_2.H(appliedHost), DomainManager.domains)));
                    // A host already tracked in failureCounts starts over at zero failures; an
                    // untracked host gets no entry here.
                    AtomicInteger failureCount = (AtomicInteger) DomainManager.failureCounts.get(appliedHost);
                    if (failureCount != null) {
                        failureCount.set(0);
                    }
                    AdminLog.log("DomainManager", "Debug domain override applied: " + appliedHost);
                    // C4.A_2.q receives DomainManager.scope and an OverrideBlock only after
                    // currentDomain and domains already hold the new host.
                    C4.A_2.q(DomainManager.scope, null, new OverrideBlock(appliedHost, null, 4), 3);
                }
                ReloadSignals.record("admin_domain_override", "https://" + strNormalizeHost);
                return RouteTable.json(adminHttpRouter2.routes, f4.x_2.N(new kotlin.Pair("domain", strNormalizeHost)));
        }
    }
}
