package app.server;

import android.util.Log;

import java.util.ArrayDeque;

/** The admin server's own log: the last lines, also written to the Android log. */
public final class AdminLog {
    public static final int MAX_ENTRIES = 200;
    public static final Object lock = new Object();
    public static final ArrayDeque entries = new ArrayDeque();

    public static void log(String tag, String message) {
        Log.i(tag, message);
        synchronized (lock) {
            entries.addLast(tag + ": " + message);
            if (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
    }
}
