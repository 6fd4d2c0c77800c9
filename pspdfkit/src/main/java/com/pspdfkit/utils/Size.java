package com.pspdfkit.utils;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * A width and a height, in PDF points unless stated otherwise. Immutable.
 */
public final class Size {

    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Size(int width, int height) {
        this((float) width, (float) height);
    }

    /** A rect of this size at the origin, in PDF coordinates (top above bottom). */
    @NonNull
    public RectF toRect() {
        return new RectF(0f, height, width, 0f);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return Float.compare(size.width, width) == 0 && Float.compare(size.height, height) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @NonNull
    @Override
    public String toString() {
        return "Size{" + width + " x " + height + "}";
    }
}
