package hash;

/** One step of a data class's hashCode: (hash + value's hash) * factor. */
public final class HashMixer {
    public static int mix(float value, int hash, int factor) {
        return (hash + Float.hashCode(value)) * factor;
    }
}
