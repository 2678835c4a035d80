package A4;

import kotlin.text.StringsKt;

/** StringsKt replace and startsWith under their short names. */
public final class r_2 {
    public static String W(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    public static boolean Y(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
