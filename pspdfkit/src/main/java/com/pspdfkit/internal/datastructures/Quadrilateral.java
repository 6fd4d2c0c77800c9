/*
 * Immutable value of four corner points stored as eight floats. Two instances are equal when every
 * coordinate compares equal with ==, and hashCode combines the same eight floats, so equal
 * instances hash alike.
 */
package com.pspdfkit.internal.datastructures;

import androidx.annotation.Nullable;

/**
 * Four corner points, for example of a text markup region that may be rotated. In PDF coordinates.
 * Helpers are in {@link Quadrilaterals}.
 */
public final class Quadrilateral {

    public final float topLeftX;
    public final float topLeftY;
    public final float topRightX;
    public final float topRightY;
    public final float bottomLeftX;
    public final float bottomLeftY;
    public final float bottomRightX;
    public final float bottomRightY;

    /**
     * The corners are passed as top-left, top-right, bottom-left, bottom-right, which is not a
     * clockwise order, so swapping the last two pairs goes unnoticed and yields a crossed shape.
     */
    public Quadrilateral(float topLeftX, float topLeftY, float topRightX, float topRightY,
                         float bottomLeftX, float bottomLeftY, float bottomRightX, float bottomRightY) {
        this.topLeftX = topLeftX;
        this.topLeftY = topLeftY;
        this.topRightX = topRightX;
        this.topRightY = topRightY;
        this.bottomLeftX = bottomLeftX;
        this.bottomLeftY = bottomLeftY;
        this.bottomRightX = bottomRightX;
        this.bottomRightY = bottomRightY;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Quadrilateral)) return false;
        final Quadrilateral q = (Quadrilateral) o;
        // Float == treats 0.0f and -0.0f as equal and any NaN as unequal, so a quadrilateral
        // holding a NaN equals only itself, through the identity check above.
        return topLeftX == q.topLeftX && topLeftY == q.topLeftY && topRightX == q.topRightX && topRightY == q.topRightY
            && bottomLeftX == q.bottomLeftX && bottomLeftY == q.bottomLeftY
            && bottomRightX == q.bottomRightX && bottomRightY == q.bottomRightY;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f folds -0.0f into 0.0f, matching the == comparison in equals().
        int result = Float.floatToIntBits(topLeftX + 0.0f);
        // Each step multiplies the running hash by 31 before adding the next coordinate's bits, so
        // the same values in another corner order hash differently; int overflow simply wraps.
        result = 31 * result + Float.floatToIntBits(topLeftY + 0.0f);
        result = 31 * result + Float.floatToIntBits(topRightX + 0.0f);
        result = 31 * result + Float.floatToIntBits(topRightY + 0.0f);
        result = 31 * result + Float.floatToIntBits(bottomLeftX + 0.0f);
        result = 31 * result + Float.floatToIntBits(bottomLeftY + 0.0f);
        result = 31 * result + Float.floatToIntBits(bottomRightX + 0.0f);
        result = 31 * result + Float.floatToIntBits(bottomRightY + 0.0f);
        return result;
    }
}
