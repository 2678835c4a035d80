package app.bridge;

import android.content.SharedPreferences;

import app.core.AppHolder;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The domain the web screen loads from, the known domains (most recent first, at most 10) and the
 * main-frame failures counted against each host.
 */
public final class DomainManager {
    public static volatile String currentDomain = "demo-site.example";
    public static volatile List domains = u4.a_2.H("demo-site.example");
    public static final ConcurrentHashMap failureCounts = new ConcurrentHashMap();
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    // Where OverrideBlock 4 and DebugBlock 4 store the current domain and the list (comma-joined).
    public static final String KEY_CURRENT = "domain_manager_current";
    public static final String KEY_DOMAINS = "domain_manager_domains";

    /** Restores the current domain and the list as last stored. */
    public static void load() {
        SharedPreferences prefs = AppHolder.store.prefs();
        String current = prefs.getString(KEY_CURRENT, null);
        String list = prefs.getString(KEY_DOMAINS, null);
        if (current != null) {
            currentDomain = current;
        }
        if (list != null) {
            domains = A4.k_2.u0(list, new String[]{","});
        }
    }
}
