package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A drawable that draws the icon of a sound annotation.
 */
public class SoundAnnotationDrawable extends Drawable {

    /** An array of colors used to draw a drop shadow around the annotation (in order from inner to outer). */
    private static final int[] SHADOW_GRADIENT_COLORS = new int[] {
            Color.BLACK,
            Color.BLACK & 0x80FFFFFF,
            Color.BLACK & 0x00FFFFFF,
    };

    /** The total size of the drop shadow in dp. */
    private static final int SHADOW_PADDING_DP = 4;

    /** The distance between the inner edge of the drop shadow and the icon area in dp. */
    private static final int ICON_PADDING_DP = 12;

    /** Added to {@link #SHADOW_PADDING_DP} to position the ring. */
    private static final int RING_PADDING_DP = 4;

    /** The stroke width of the ring that gets drawn around the annotation. */
    private static final int RING_WIDTH_DP = 3;

    /**
     * The {@link Paint} used to draw the background of the annotation (i.e. a circle, in the
     * color of the annotation's fill color).
     */
    @NonNull private final Paint backgroundPaint;

    /**
     * The {@link Paint} used to draw the shadow of the annotation (i.e. a subtle drop shadow around
     * the outer edge of the annotation).
     */
    @NonNull private final Paint shadowPaint;

    /**
     * The {@link Paint} used to draw a ring around the annotation.
     * I.e., this draws when toggling {@link #setRingColor(int)} from {@link android.graphics.Color#TRANSPARENT}.
     */
    @NonNull private final Paint ringPaint;

    /** The size of the drop shadow in px. */
    @Px private final int shadowPadding;

    /** The distance between the edge of the annotation and the icon in px. */
    @Px private final int iconPadding;

    /** The distance between the edge of the annotation and the ring in px. */
    @Px private final int ringPadding;

    /** The drawable that gets drawn onto the center of the annotation. */
    @Nullable private Drawable iconDrawable;

    /** The x position for the center of the annotation. */
    private int centerX;

    /** The y position for the center of the annotation. */
    private int centerY;

    /** Half the smaller side of the annotation's bounding box. */
    private float radius;

    /**
     * Creates a new drawable that draws the icon used for an {@link com.pspdfkit.annotations.SoundAnnotation}.
     *
     * @param context The {@link Context} this is currently drawn in.
     * @param fillColor The color that the fill the annotation background should be drawn in (matching the annotation's fill color).
     */
    public SoundAnnotationDrawable(@NonNull Context context, @ColorInt int fillColor) {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(fillColor);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);

        // Every padding below is measured inward from the outer radius, so the icon and ring
        // offsets include the shadow size. With 4 dp shadow, 12 dp icon and 4 dp ring padding, the
        // icon edge sits 16 dp and the ring 8 dp inside the outer circle.
        shadowPadding = ViewUtils.dpToPx(context, SHADOW_PADDING_DP);
        iconPadding = shadowPadding + ViewUtils.dpToPx(context, ICON_PADDING_DP);
        ringPadding = shadowPadding + ViewUtils.dpToPx(context, RING_PADDING_DP);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(context, RING_WIDTH_DP));
        ringPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Draw order matters: shadow, then background over its center, then icon, then ring on top.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draw the shadow.
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);

        // Draw the background.
        canvas.drawCircle(centerX, centerY, radius - shadowPadding, backgroundPaint);

        // Draw the icon.
        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }

        // Draw the ring.
        if (ringPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius - ringPadding, ringPaint);
        }
    }

    /**
     * Alpha and color filter are ignored, so this drawable cannot be faded or tinted as a whole.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // NOOP
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // Uses the smaller half-side so the circle fits inside non-square bounds; a 100x60 px box
        // gives a radius of 30 px centered in the box.
        radius = Math.min(bounds.width() / 2f, bounds.height() / 2f);

        // The gradient depends on center and radius, so it must be rebuilt on every bounds change.
        // With null positions the three colors are spread evenly, fading from opaque black at the
        // center to fully transparent at the edge; the background circle covers the inner part,
        // leaving only the outer band visible as a shadow.
        shadowPaint.setShader(new RadialGradient(
                centerX, centerY, radius, SHADOW_GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

        if (iconDrawable != null) {
            // Truncated to whole pixels; if the radius is smaller than iconPadding this goes
            // negative and the icon bounds come out inverted.
            int halfIconSize = (int) (radius - iconPadding);
            iconDrawable.setBounds(
                    centerX - halfIconSize,
                    centerY - halfIconSize,
                    centerX + halfIconSize,
                    centerY + halfIconSize);
        }
    }

    /**
     * Sets the icon drawable to use as an overlay to match the state of the annotation.
     *
     * @param iconDrawable The drawable that gets drawn on top of the annotation to represent its current state.
     */
    public void setIconDrawable(@NonNull Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        // Bounds are applied here too because onBoundsChange only positions an icon that was
        // already set. Before the first bounds change, center and radius are still zero.
        int halfIconSize = (int) (radius - iconPadding);
        iconDrawable.setBounds(
                centerX - halfIconSize,
                centerY - halfIconSize,
                centerX + halfIconSize,
                centerY + halfIconSize);
        invalidateSelf();
    }

    public void setRingColor(@ColorInt int ringColor) {
        ringPaint.setColor(ringColor);
        invalidateSelf();
    }
}
