/*
 * Concatenates its parts: build(1, 2, "a", "b") gives "a1b2".
 */
package text;

public final class MessageBuilder {
    public static String build(int what, int extra, String prefix, String middle) {
        return prefix + what + middle + extra;
    }
}
