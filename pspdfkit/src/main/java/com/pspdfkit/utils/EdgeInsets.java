/*
 * Holds four float insets in public final fields and gives them value semantics; equality, hash
 * and text all cover the same four fields in the order top, left, bottom, right.
 */
package com.pspdfkit.utils;

import androidx.annotation.NonNull;

/**
 * Insets of the four edges of a rectangle. Immutable.
 */
public final class EdgeInsets {

    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    public EdgeInsets(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EdgeInsets)) return false;
        EdgeInsets that = (EdgeInsets) o;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with a hash built from floatToIntBits.
        return Float.compare(that.top, top) == 0 && Float.compare(that.left, left) == 0
            && Float.compare(that.bottom, bottom) == 0 && Float.compare(that.right, right) == 0;
    }

    @Override
    public int hashCode() {
        // Each field's bits are folded in with the usual multiplier of 31; for four zero insets
        // every step stays 0.
        int result = Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(bottom);
        return 31 * result + Float.floatToIntBits(right);
    }

    @NonNull
    @Override
    public String toString() {
        return "EdgeInsets{top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "}";
    }
}
