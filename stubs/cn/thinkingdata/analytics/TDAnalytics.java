// Stand-in for the analytics SDK (not served here): keeps tracked events and writes them to the Android log on flush.
package cn.thinkingdata.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TDAnalytics {
    /** The events tracked since the last flush, as "name props". */
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void track(String eventName, JSONObject properties) {
        pending.add(eventName + " " + properties);
    }

    public static synchronized void flush() {
        for (String event : pending) {
            Log.i("TDAnalytics", event);
        }
        pending.clear();
    }
}
