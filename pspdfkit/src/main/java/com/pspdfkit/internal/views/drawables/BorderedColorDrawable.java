package com.pspdfkit.internal.views.drawables;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Implements a colored shape within a border.
 */
public class BorderedColorDrawable extends GradientDrawable {

    /**
     * Creates a new drawable, filled with the specified color and with a defined border.
     *
     * @param fillColor The filling color to be used.
     * @param width The width of the resulting drawable.
     * @param height The height of the resulting drawable.
     * @param strokePaint The border width and color.
     */
    public BorderedColorDrawable(@ColorInt int fillColor, @IntRange(from = 0) int width, @IntRange(from = 0) int height, @NonNull Paint strokePaint) {
        // The stroke width is truncated to whole pixels, so a paint width of 1.5 gives a 1 pixel
        // border; only width and color are taken from the paint.
        setColor(fillColor);
        setBounds(0, 0, width, height);
        setStroke((int)strokePaint.getStrokeWidth(), strokePaint.getColor());
    }
}
