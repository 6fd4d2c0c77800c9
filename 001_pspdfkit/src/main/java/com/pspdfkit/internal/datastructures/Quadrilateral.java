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
        return topLeftX == q.topLeftX && topLeftY == q.topLeftY && topRightX == q.topRightX && topRightY == q.topRightY
            && bottomLeftX == q.bottomLeftX && bottomLeftY == q.bottomLeftY
            && bottomRightX == q.bottomRightX && bottomRightY == q.bottomRightY;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(topLeftX);
        result = 31 * result + Float.floatToIntBits(topLeftY);
        result = 31 * result + Float.floatToIntBits(topRightX);
        result = 31 * result + Float.floatToIntBits(topRightY);
        result = 31 * result + Float.floatToIntBits(bottomLeftX);
        result = 31 * result + Float.floatToIntBits(bottomLeftY);
        result = 31 * result + Float.floatToIntBits(bottomRightX);
        result = 31 * result + Float.floatToIntBits(bottomRightY);
        return result;
    }
}
