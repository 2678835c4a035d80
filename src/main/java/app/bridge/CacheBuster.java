package app.bridge;

import android.util.Log;

/** Counts the reloads that asked the page for fresh content. */
public final class CacheBuster {
    public static volatile int version;

    public static void markReload(String url) {
        version++;
        Log.i("webTrace", "CacheBuster.markReload version=" + version + " url=" + url);
    }
}
