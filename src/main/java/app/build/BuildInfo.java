package app.build;

import kotlin.text.Regex;

/** The app's build identity. */
public final class BuildInfo {
    public static final String applicationId = "com.openvision.come";
    public static final String versionName = "1.0.0-qa";
    public static final int versionCode = 1;
    // Groups 1 and 2 are the version name around its "-qa" marker; the status shows them joined.
    public static final Regex versionPattern = new Regex("^(.*?)-qa(.*)$");
}
