/*
 * Draws a rounded-rectangle color swatch: a white rounded background, the fill color on top, then
 * a thin border ring. Opaque fill colors are painted directly, while translucent ones are painted
 * through a checker board shader from CheckerBoardShaderFactory, chosen by the drawable's width.
 * All geometry hangs off onBoundsChange, which copies the bounds, rebuilds the fill paint for the
 * new width and rebuilds the border path; until it runs, the stored bounds are empty and draw
 * paints nothing visible.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

public class ColorPickerDrawable extends Drawable {
    private static final int BORDER_RADIUS_DP = 2;

    @NonNull private final Paint backgroundPaint = new Paint();
    @NonNull private final Paint fillPaint = new Paint();
    @NonNull private final Paint borderPaint = new Paint();
    @Nullable private CheckerBoardShaderFactory checkerBoardShaderFactory;

    @NonNull private final RectF bounds = new RectF();

    private final float borderRadiusPx;
    private final float borderWidth;
    @NonNull private final Path borderPath = new Path();

    @ColorInt private final int fillColor;

    /**
     * Falls back to the BORDER_RADIUS_DP corner radius of 2 dp.
     */
    public ColorPickerDrawable(@NonNull final Context context, @ColorInt int fillColor) {
        this(context, fillColor, BORDER_RADIUS_DP);
    }

    public ColorPickerDrawable(@NonNull Context context, @ColorInt int fillColor, int borderRadiusDp) {
        this.fillColor = fillColor;

        // Initialize the background paint.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        // Translucent colors are drawn over a checker board, so we need the shader factory.
        if (Color.alpha(fillColor) != 255) {
            // The factory exists only when the fill alpha is below 255, so opaque colors never get
            // a checker board.
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }
        // Width is not known yet, so 0 is passed; for translucent colors this picks the small
        // checker squares (0 is below the 36 dp threshold) until the first bounds change rebuilds
        // the paint.
        refreshFillPaint(0);

        // Initialize border paint.
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xaaffffff);
        // The fixed paint color is multiplied by a darkened copy of the fill color, so the ring is
        // tinted to match the swatch.
        borderPaint.setColorFilter(new PorterDuffColorFilter(ColorUtils.darkenColor(fillColor, 0.9f), PorterDuff.Mode.MULTIPLY));

        this.borderRadiusPx = ViewUtils.dpToPx(context, borderRadiusDp);
        this.borderWidth = ViewUtils.dpToPx(context, 1);
    }

    /**
     * Initializes up appropriate paint. The paint can either have checker board shader set or have
     * a {@link ColorFilter} set up.
     */
    private void refreshFillPaint(int width) {
        // Reset clears any previous shader, color filter and alpha, so values set through setAlpha
        // or setColorFilter do not survive a bounds change.
        fillPaint.reset();

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // The factory is null exactly when the fill alpha is 255, as set up in the constructor.
        if (checkerBoardShaderFactory == null) {
            if (Color.alpha(fillColor) == 255) {
                fillPaint.setColor(fillColor);
                // Disable any color filters.
                fillPaint.setColorFilter(null);
            } else {
                fillPaint.setColor(0xaaffffff);
                fillPaint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.MULTIPLY));
            }
        } else {
            // Apply the shader for this paint.
            final Shader colorPaintShader = checkerBoardShaderFactory.getCheckerBoardShaderForWidth(width, fillColor);
            fillPaint.setShader(colorPaintShader);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draw the white background.
        canvas.drawRoundRect(bounds, borderRadiusPx, borderRadiusPx, backgroundPaint);
        // Draw the square with the selected color on the white background.
        canvas.drawRoundRect(bounds, borderRadiusPx, borderRadiusPx, fillPaint);
        // And draw the border.
        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha affects only the fill; background and border keep their own opacity.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        this.bounds.set(bounds);

        // The checker square size depends on width, so the shader must be rebuilt whenever the
        // bounds change.
        refreshFillPaint(bounds.width());

        borderPath.reset();
        borderPath.addRoundRect(this.bounds, borderRadiusPx, borderRadiusPx, Path.Direction.CW);
        // With even-odd filling, the outer and inner rounded rectangles cancel, leaving only the
        // ring between them filled by borderPaint.
        borderPath.setFillType(Path.FillType.EVEN_ODD);
        // Make an inner rectangle.
        RectF roundRect = new RectF(this.bounds);
        roundRect.inset(borderWidth, borderWidth);

        // If the bounds are thinner than two border widths, no inner rectangle is added and the
        // border fills the whole shape.
        if (roundRect.width() > 0 && roundRect.height() > 0) {
            // The inner radius shrinks by the border width so the ring keeps an even thickness,
            // e.g. a 4 px outer radius with a 2 px border gives a 2 px inner radius, clamped at 0.
            borderPath.addRoundRect(roundRect, Math.max(borderRadiusPx - borderWidth, 0), Math.max(borderRadiusPx - borderWidth, 0), Path.Direction.CW);
        }
    }
}
