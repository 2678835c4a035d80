package app.bridge;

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
}
