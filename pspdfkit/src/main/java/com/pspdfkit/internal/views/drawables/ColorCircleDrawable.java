package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Class representing a circle painted with a specific color, intended to be used in
 * color picker. In contrast to {@link android.graphics.drawable.GradientDrawable} this class also supports alpha channel
 * in the color being rendered.
 */
public class ColorCircleDrawable extends Drawable {
    /**
     * The default border circle is 2 dp larger than the fill circle, leaving a ring-shaped gap
     * between them.
     */
    private static final int DEFAULT_CIRCLE_RADIUS_DP = 8;
    private static final int DEFAULT_CIRCLE_BORDER_RADIUS_DP = DEFAULT_CIRCLE_RADIUS_DP + 2;
    private static final int DEFAULT_BORDER_WIDTH_DP = 1;

    /**
     * The paint used to draw the circle itself.
     */
    @NonNull private final Paint fillPaint;
    /**
     * The paint used for additional border around the circle.
     */
    @NonNull private final Paint borderPaint;
    /**
     * Background paint used, we need this because it uses white color, regardless of the color
     * being drawn in the {@link #fillPaint}.
     */
    @NonNull private final Paint backgroundPaint;

    private final float circleRadiusPx;
    private final float circleBorderRadiusPx;
    @ColorInt private final int fillColor;
    @ColorInt private final int borderColor;

    /**
     * Helper method for creating a drawable for a color circle with only border visible. No fill color
     * will be used and no checker board pattern will be visible as well.
     *
     * @param context the current context
     * @param borderColor color of the border
     * @param borderPadding radius of the border circle in DP
     * @param borderWidth width of the border in DP
     * @return drawable for border circle
     */
    @NonNull
    public static ColorCircleDrawable borderCircle(@NonNull final Context context, @ColorInt final int borderColor,
                                                        final float borderPadding, final float borderWidth) {
        // A zero fill radius means the fill circle does not show. The transparent fill means no
        // checker board factory is created.
        return new ColorCircleDrawable(context, borderColor, Color.TRANSPARENT, 0, borderPadding, borderWidth);
    }

    /**
     * Helper method for creating a drawable for a filled (with a semi-transparent color) color circle.
     *
     * @param context the current context
     * @param borderColor the color of a border, basically darker version of the {@param fillColor}
     * @param fillColor the filling color for the circle
     * @return drawable for the specified colors
     */
    @NonNull
    public static ColorCircleDrawable filledCircle(@NonNull final Context context,
                                                        @ColorInt final int borderColor,
                                                        @ColorInt final int fillColor) {
        return new ColorCircleDrawable(context, borderColor, fillColor,
                DEFAULT_CIRCLE_RADIUS_DP, DEFAULT_CIRCLE_BORDER_RADIUS_DP, DEFAULT_BORDER_WIDTH_DP);
    }
    /**
     * Helper method for creating a drawable for a filled (with a semi-transparent color) color circle.
     *
     * @param context the current context
     * @param borderColor the color of a border, basically darker version of the {@param fillColor}
     * @param fillColor the filling color for the circle
     * @param circleRadius radius of the color circle itself in DP
     * @param circleBorderRadius distance of the border from the center, in DP
     * @param circleBorderWidth width of the border in DP
     * @return drawable for the specified colors
     */
    @NonNull
    public static ColorCircleDrawable filledCircle(@NonNull final Context context,
                                                        @ColorInt final int borderColor,
                                                        @ColorInt final int fillColor,
                                                        final float circleRadius,
                                                        final float circleBorderRadius,
                                                        final float circleBorderWidth) {
        return new ColorCircleDrawable(context, borderColor, fillColor,
                circleRadius, circleBorderRadius, circleBorderWidth);
    }

    /**
     * Helper class to get the transparent checker board shader for different steps.
     */
    @Nullable
    private CheckerBoardShaderFactory checkerBoardShaderFactory;

    /**
     * Alpha of this drawable from 0 to 255.
     */
    @IntRange(from = 0, to = 255)
    private int alpha = 255;

    /**
     * Is the drawable enabled? Based on that the background may be gray (if not enabled) or white
     * (if enabled).
     */
    private boolean isEnabled = true;

    /**
     * All dp values are converted to pixels here, so the drawable keeps the density of the context
     * it was created with.
     */
    private ColorCircleDrawable(@NonNull final Context context,
                                     @ColorInt final int borderColor,
                                     @ColorInt final int fillColor,
                                     final float circleRadius,
                                     final float circleBorderRadius,
                                     final float circleBorderWidth) {
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();

        // Border should always be visible.
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, circleBorderWidth));
        borderPaint.setAntiAlias(true);

        // The background is white by default.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        circleRadiusPx = ViewUtils.dpToPx(context, circleRadius);
        circleBorderRadiusPx = ViewUtils.dpToPx(context, circleBorderRadius);

        // Translucent colors are drawn over a checker board, so we need the shader factory.
        if (Color.alpha(fillColor) != 255) {
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }
        // Bounds are usually still empty here, so the shader gets width 0 and small squares.
        // onBoundsChange later rebuilds it for the real width.
        refreshPaint();
    }

    /**
     * Initializes up appropriate paint. The paint can either have checker board shader set or use
     * the plain fill color.
     */
    private void refreshPaint() {
        // The reset also clears any color filter set through setColorFilter, so a filter does not
        // survive a bounds, alpha or state change.
        fillPaint.reset();

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (checkerBoardShaderFactory == null) {
            fillPaint.setColor(fillColor);
        } else {
            // Apply the shader for this paint.
            final Shader colorPaintShader = checkerBoardShaderFactory.getCheckerBoardShaderForWidth(getBounds().width(), fillColor);
            fillPaint.setShader(colorPaintShader);
        }
        // Alpha is set after the color because setColor overwrites the paint's alpha.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        // A disabled drawable shows gray behind the fill instead of white.
        backgroundPaint.setColor(isEnabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int cw = getBounds().width();
        final int ch = getBounds().height();

        // Draw background circle.
        canvas.drawCircle(cw / 2.0f, ch / 2.0f, circleRadiusPx - 1, backgroundPaint);
        // Draw the circle with the color picked by the user.
        canvas.drawCircle(cw / 2.0f, ch / 2.0f, circleRadiusPx, fillPaint);
        // A border radius of zero or less means no border circle is drawn.
        if (circleBorderRadiusPx > 0) {
            canvas.drawCircle(cw / 2.0f, ch / 2.0f, circleBorderRadiusPx, borderPaint);
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        refreshPaint();
    }

    @ColorInt
    public int getBorderColor() {
        return borderColor;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        refreshPaint();
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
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
    public boolean isStateful() {
        // Stateful so that onStateChange receives the enabled state and can switch the background
        // color.
        return true;
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        // Any state set that does not contain state_enabled counts as disabled, including an empty
        // one.
        boolean isEnabled = false;
        for (int i : state) {
            if (i == android.R.attr.state_enabled) {
                isEnabled = true;
                break;
            }
        }

        boolean changed = isEnabled != this.isEnabled;
        this.isEnabled = isEnabled;
        // The paints are refreshed even when nothing changed; only the return value tells the
        // framework whether to redraw.
        refreshPaint();

        return changed;
    }
}
