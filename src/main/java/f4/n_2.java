/*
 * Static forwarders to the Kotlin standard library's collection functions, kept under short names
 * for callers.
 */
package f4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** CollectionsKt under its short name. */
public final class n_2 {
    /**
     * Keeps the first of each group of equal items, in their original order.
     */
    public static List i0(Iterable items) {
        return CollectionsKt.distinct(items);
    }

    /**
     * null when the list is empty.
     */
    public static Object l0(List items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static String p0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, CharSequence truncated, int mask) {
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null);
    }

    public static List t0(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    /**
     * The first count items, or all of them if there are fewer; a negative count throws.
     */
    public static List w0(int count, Iterable items) {
        return CollectionsKt.take(items, count);
    }

    public static List y0(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static ArrayList z0(Collection items) {
        return (ArrayList) CollectionsKt.toMutableList(items);
    }
}
