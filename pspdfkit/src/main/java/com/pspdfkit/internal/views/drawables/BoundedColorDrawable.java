package com.pspdfkit.internal.views.drawables;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;

/**
 * A colour drawable with an intrinsic size, so it can stand in for an image of that size.
 */
public class BoundedColorDrawable extends ColorDrawable {
    private final int width;
    private final int height;

    public BoundedColorDrawable(@ColorInt int color, int width, int height) {
        super(color);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
