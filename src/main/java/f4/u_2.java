package f4;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** The empty list under its short name. */
public final class u_2 {
    public static final List l = CollectionsKt.emptyList();
}
