package app.bridge;

import android.util.Log;

/** Counts the reloads that asked the page for fresh content, and remembers the last one. */
public final class CacheBuster {
    public static volatile int version;
    public static volatile String lastReloadUrl;

    public static void markReload(String url) {
        version++;
        lastReloadUrl = url;
        Log.i("webTrace", "CacheBuster.markReload version=" + version + " url=" + url);
    }
}
