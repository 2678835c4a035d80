package A4;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** Charsets.UTF_8 under its short name. */
public final class a_2 {
    public static final Charset a = Charsets.UTF_8;
}
