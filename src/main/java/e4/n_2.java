package e4;

import kotlin.Unit;

/** The unit value under its short name. */
public final class n_2 {
    public static final Unit a = Unit.INSTANCE;
}
