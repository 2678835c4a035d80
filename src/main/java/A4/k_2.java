/*
 * Thin static wrappers over Kotlin string helpers that forward their arguments to StringsKt or
 * String. i0 always searches case-sensitively from startIndex, and u0 splits with no limit, so
 * every piece is kept, empty ones included.
 */
package A4;

import java.util.List;
import kotlin.text.StringsKt;

/** StringsKt under its short name. */
public final class k_2 {
    public static boolean l0(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence z0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean b0(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static int i0(CharSequence text, char ch, int startIndex, int mask) {
        return StringsKt.indexOf(text, ch, startIndex, false);
    }

    /**
     * The end index comes first here; text must hold at least endIndex characters or substring
     * throws.
     */
    public static String y0(int endIndex, String text) {
        return text.substring(0, endIndex);
    }

    public static List u0(CharSequence text, String[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}
