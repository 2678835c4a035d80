package a;

import kotlin.ranges.RangesKt;

/** coerceIn under its short name. */
public final class a_2 {
    public static int w(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
