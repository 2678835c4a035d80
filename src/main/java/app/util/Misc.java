package app.util;

import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/** Small shared helpers. */
public final class Misc {
    private static final Pattern HOST = Pattern.compile("[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*");

    public static int clamp(int value, int min, int max) {
        return a.a_2.w(value, min, max);
    }

    /** Closes closeable; a failure to close is added to cause when there is one. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th) {
            cause.addSuppressed(th);
        }
    }

    /** The lower-case host of text (a host name or a URL), or null when blank or not a valid host. */
    public static String normalizeHost(String text) {
        if (text == null || A4.k_2.l0(text)) {
            return null;
        }
        String trimmed = A4.k_2.z0(text).toString();
        String host = Uri.parse(A4.k_2.b0(trimmed, "://", false) ? trimmed : "https://".concat(trimmed)).getHost();
        if (host == null) {
            return null;
        }
        String lowerCase = host.toLowerCase(Locale.ROOT);
        if (HOST.matcher(lowerCase).matches()) {
            return lowerCase;
        }
        return null;
    }
}
