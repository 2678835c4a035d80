package app.core;

import app.prefs.PrefsStore;

/** What the app sets when it starts, for code that has no context of its own. */
public final class AppHolder {
    public static PrefsStore store;
}
