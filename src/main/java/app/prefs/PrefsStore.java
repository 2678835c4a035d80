/*
 * Opens the private preferences file named app_prefs through the held context each time prefs is
 * called.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings. */
public final class PrefsStore {
    public final Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    public final SharedPreferences prefs() {
        return this.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}
