package r4;

import kotlin.jvm.functions.Function2;

/** Function2 under its short name: e(x, y) is invoke(x, y). */
public interface e extends Function2<Object, Object, Object> {
    Object e(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) {
        return e(first, second);
    }
}
