/*
 * Immutable rectangle in normalized [0, 1] coordinates, given by its top-left corner and its size.
 * The constructor rejects any region that would reach past the unit square, and FULL covers the
 * whole square. Equality, hashing and toString all use the four floats.
 */
package app.bridge;

import hash.HashMixer;

public final class AlphaVideoRegion {

    public static final AlphaVideoRegion FULL = new AlphaVideoRegion(0.0f, 0.0f, 1.0f, 1.0f);
    public final float height;
    public final float left;
    public final float top;
    public final float width;

    public AlphaVideoRegion(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // The ranges are written as negated tests, so NaN, which fails every comparison, is
        // rejected too. -0.0f passes these tests, but Float.compare in equals then treats it as
        // unequal to 0.0f.
        if (!(left >= 0.0f && left <= 1.0f)) {
            throw new IllegalArgumentException("left must be within [0, 1]");
        }
        if (!(top >= 0.0f && top <= 1.0f)) {
            throw new IllegalArgumentException("top must be within [0, 1]");
        }
        // Width and height must be positive and must end inside the unit square. Left 0.5 with
        // width 0.6 reaches 1.1 and throws, while width 0.5 ends exactly at 1.0 and is accepted.
        if (!(width > 0.0f && left + width <= 1.0f)) {
            throw new IllegalArgumentException("width must stay within [0, 1]");
        }
        if (!(height > 0.0f && top + height <= 1.0f)) {
            throw new IllegalArgumentException("height must stay within [0, 1]");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlphaVideoRegion alphaVideoRegion)) {
            return false;
        }
        return Float.compare(this.left, alphaVideoRegion.left) == 0 && Float.compare(this.top, alphaVideoRegion.top) == 0 && Float.compare(this.width, alphaVideoRegion.width) == 0 && Float.compare(this.height, alphaVideoRegion.height) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.height) + HashMixer.mix(this.width, HashMixer.mix(this.top, Float.hashCode(this.left) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "AlphaVideoRegion(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
