package r4;

import kotlin.jvm.functions.Function1;

/** Function1 under its short name: f(x) is invoke(x). */
public interface c_2 extends Function1 {
    Object f(Object value);

    @Override
    default Object invoke(Object value) {
        return f(value);
    }
}
