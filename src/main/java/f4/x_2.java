/*
 * Static forwarders to the Kotlin standard library's map functions under short names.
 */
package f4;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** MapsKt under its short name. */
public final class x_2 {
    /**
     * A HashMap capacity large enough that expectedSize entries fit without a resize.
     */
    public static int M(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map N(Pair pair) {
        return MapsKt.mapOf(pair);
    }

    public static Map O(Pair[] pairs) {
        return MapsKt.mapOf(pairs);
    }

    public static void Q(Map map, Pair[] pairs) {
        MapsKt.putAll(map, pairs);
    }
}
