package app.bridge;

import android.util.Log;

import org.json.JSONObject;

/** Writes a trace line to the Android log and sends it as an analytics event. */
public final class TraceLogger {
    public static void log(String event, JSONObject props) {
        Log.i("webTrace", event + " " + props);
        WebPageTracker.trackEvent(event, props);
    }
}
