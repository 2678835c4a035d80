package app.entry;

import app.bridge.DomainManager;
import app.core.AppHolder;
import app.navigation.RouteMapper;

/** The web screen's entry URL: the stored entry-URL override, else https:// and the current domain. */
public final class EntryUrlResolver {
    public static String resolve(RouteMapper routeMapper) {
        String override = AppHolder.store.prefs().getString("debug_admin_entry_url_override", null);
        if (override != null && !A4.k_2.l0(override)) {
            return A4.k_2.z0(override).toString();
        }
        return "https://" + DomainManager.currentDomain;
    }
}
