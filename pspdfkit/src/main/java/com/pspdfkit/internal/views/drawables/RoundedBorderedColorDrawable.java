package com.pspdfkit.internal.views.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * A color drawable with a border, optionally rounded and shifted to the left or right side.
 */
public class RoundedBorderedColorDrawable extends GradientDrawable {

    private final boolean rounded;
    private final int selectedBorderPaintWidth;
    private final boolean cutLeft;
    private final boolean cutRight;
    /**
     * Creates a new drawable, filled with the specified color and with the defined border.
     *
     * @param color The filling color to be used for the drawable.
     * @param width The width of the drawable
     * @param height The height of the drawable
     * @param normalBorderPaint The paint to be used for the border
     * @param selectedBorderPaint The paint whose stroke width is used to inset and shift the drawable
     * @param cornerRadius The corner radius used when {@code rounded} is set
     * @param rounded Whether the corners are rounded
     * @param cutLeft Whether the drawable is shifted to the left
     * @param cutRight Whether the drawable is shifted to the right
     */
    public RoundedBorderedColorDrawable(@ColorInt int color,
                                        @IntRange(from = 0) int width,
                                        @IntRange(from = 0) int height,
                                        @NonNull Paint normalBorderPaint,
                                        @NonNull Paint selectedBorderPaint,
                                        float cornerRadius,
                                        boolean rounded,
                                        boolean cutLeft,
                                        boolean cutRight) {
        // Only the stroke width of the selected paint is used, truncated to an int, as the inset
        // and shift distance.
        this.selectedBorderPaintWidth = (int)selectedBorderPaint.getStrokeWidth();
        this.rounded = rounded;
        this.cutLeft = cutLeft;
        this.cutRight = cutRight;
        setColor(color);
        setBounds(0, 0, width, height);
        if (rounded) {
            setCornerRadius(cornerRadius);
        }
        // Half the paint's stroke width is used here; for example, a 3 px paint gives a 1 px
        // stroke after integer division.
        setStroke((int)normalBorderPaint.getStrokeWidth() / 2, normalBorderPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        if (!rounded) {
            // Unrounded drawables derive their bounds from the canvas clip on every draw, which
            // overrides the bounds set in the constructor.
            final Rect rect = new Rect(canvas.getClipBounds());
            rect.inset(selectedBorderPaintWidth, selectedBorderPaintWidth);

            if (cutLeft) {
                // If both cutLeft and cutRight are set, the two shifts cancel out.
                rect.offset(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                rect.offset(selectedBorderPaintWidth, 0);
            }

            setBounds(rect);
        } else {
            // Rounded drawables keep their bounds and shift the canvas instead. The translation is
            // restored after drawing.
            if (cutLeft) {
                canvas.translate(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                canvas.translate(selectedBorderPaintWidth, 0);
            }
        }

        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
