/*
 * Static forwarders to the Kotlin standard library for a one-element list and for reading a Reader
 * to its end, as lines or as one string.
 */
package u4;

import java.io.Reader;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;

/** listOf, readLines and readText under their short names. */
public final class a_2 {
    public static List H(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static List P(Reader reader) {
        return TextStreamsKt.readLines(reader);
    }

    public static String Q(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
