package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A {@link Drawable} which draws an icon inverted against a colored circle or rounded rectangle.
 */
public class InvertedActionBarIconDrawable extends Drawable {
    /**
     * The icon is padded by this much on each side, so the circle's diameter is the icon width
     * plus twice this value.
     */
    private static final int CIRCLE_PADDING_DP = 8;
    private static final int ROUNDRECT_RADIUS_DP = 4 * 3;

    @NonNull private final Bitmap iconBitmap;
    @NonNull private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Creates a new {@link InvertedActionBarIconDrawable} from any drawable. The size of the
     * resulting {@link InvertedActionBarIconDrawable} will be the width of @{param
     * icon} + twice the default padding.
     *
     * @param context the context.
     * @param icon the icon to use for the inverted drawable.
     * @param inversionColor the color to subtract from the icon.
     * @return the drawable.
     */
    public static InvertedActionBarIconDrawable createCircleDrawable(@NonNull final Context context,
                                                                     @NonNull final Drawable icon,
                                                                     @ColorInt final int inversionColor) {
        return new InvertedActionBarIconDrawable(context, icon, inversionColor);
    }

    /**
     * Creates a new {@link InvertedActionBarIconDrawable} from any drawable. The size of the
     * resulting {@link InvertedActionBarIconDrawable} will be the width and height of @{param
     * itemSize}. The icon will be drawn into the center of it.
     *
     * @param context the context.
     * @param icon the icon to use for the inverted drawable.
     * @param inversionColor the color to subtract from the icon.
     * @param itemSize the size of the toolbar item.
     * @param submenuIndicator the path used to draw the submenu indicator icon.
     * @param listIndicatorPaint the paint used to draw the submenu indicator icon.
     * @param isSelected whether the icon is cut out of the colored background, otherwise it is drawn on top of it.
     * @return the drawable.
     */
    public static InvertedActionBarIconDrawable createRoundRectDrawable(@NonNull final Context context,
                                                                        @NonNull final Drawable icon,
                                                                        @ColorInt final int inversionColor,
                                                                        final Size itemSize,
                                                                        @Nullable final Path submenuIndicator,
                                                                        final Paint listIndicatorPaint,
                                                                        final boolean isSelected) {
        return new InvertedActionBarIconDrawable(context, icon, inversionColor, itemSize, submenuIndicator, listIndicatorPaint, isSelected);
    }

    /**
     * Creates a new {@link InvertedActionBarIconDrawable} from any drawable. The size of the
     * resulting {@link InvertedActionBarIconDrawable} will be the width of @{param
     * icon} + twice the default padding.
     *
     * @param context the context.
     * @param icon the icon to use for the inverted drawable.
     * @param backgroundColor the color to subtract from the icon.
     */
    public InvertedActionBarIconDrawable(@NonNull Context context, @NonNull Drawable icon, @ColorInt int backgroundColor) {
        // The icon is rendered once into an offscreen bitmap. Later changes to the source drawable
        // are not reflected.
        final Bitmap iconBitmap = DrawingUtils.drawableToBitmap(icon);
        final int iconBitmapWidth = iconBitmap.getWidth();
        final int iconBitmapHeight = iconBitmap.getHeight();
        final int circlePadding = ViewUtils.dpToPx(context, CIRCLE_PADDING_DP);

        // The square side is based on the width only. The icon height is assumed to fit, and a
        // taller icon is clipped.
        final int width = iconBitmapWidth + 2 * circlePadding;
        final float radius = width / 2f;
        this.iconBitmap = initializeIconBitmap(width, width);

        final Canvas canvas = new Canvas(this.iconBitmap);
        // The icon has to be drawn before the circle. SRC_OUT keeps the circle color only where
        // the icon is transparent, which cuts the icon out of the circle.
        canvas.drawBitmap(iconBitmap, (width - iconBitmapWidth) / 2f, (width - iconBitmapHeight) / 2f, null);
        canvas.drawCircle(radius, radius, radius, getInverseColorPaint(backgroundColor));
    }

    /**
     * Creates a new {@link InvertedActionBarIconDrawable} from any drawable. The size of the
     * resulting {@link InvertedActionBarIconDrawable} will be the width and height of @{param
     * itemSize}. The icon will be drawn into the center of it.
     *
     * @param context the context.
     * @param icon the icon to use for the inverted drawable.
     * @param backgroundColor the color to subtract from the icon.
     * @param itemSize the size of the toolbar item.
     * @param submenuIndicatorPath the path used to draw the submenu indicator icon.
     * @param submenuIndicatorPaint the paint used to draw the submenu indicator icon.
     * @param isSelected indicates if the icon should be a inverted icon (that simulates it was the
     *         inversion of the background style) or not.
     */
    public InvertedActionBarIconDrawable(@NonNull Context context,
                                         @NonNull Drawable icon,
                                         @ColorInt int backgroundColor,
                                         Size itemSize,
                                         @Nullable Path submenuIndicatorPath,
                                         Paint submenuIndicatorPaint,
                                         boolean isSelected) {
        final Bitmap iconBitmap = DrawingUtils.drawableToBitmap(icon);
        final int iconBitmapWidth = iconBitmap.getWidth();
        final int iconBitmapHeight = iconBitmap.getHeight();

        // The bitmap and bounds take exactly the item size, and the icon is centered in it.
        this.iconBitmap = initializeIconBitmap(itemSize.getWidth(), itemSize.getHeight());
        final Canvas canvas = new Canvas(this.iconBitmap);

        final int roundRectRadius = ViewUtils.dpToPx(context, ROUNDRECT_RADIUS_DP);

        // When not selected, the icon and indicator are drawn on top of the colored background
        // instead of being cut out of it.
        if (!isSelected) {
            final Paint colorPaint = new Paint();
            // The background keeps the color's RGB but is forced to alpha 240, whatever alpha the
            // color had.
            colorPaint.setColor(Color.argb(240, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));

            final RectF rect = new RectF(0, 0, itemSize.getWidth(), itemSize.getHeight());
            canvas.drawRoundRect(rect, roundRectRadius, roundRectRadius, colorPaint);
        }

        canvas.drawBitmap(iconBitmap, (itemSize.getWidth() - iconBitmapWidth) / 2f, (itemSize.getHeight() - iconBitmapHeight) / 2f, null);

        if (submenuIndicatorPath != null) {
            canvas.drawPath(submenuIndicatorPath, submenuIndicatorPaint);
        }

        // When selected, the inverse rectangle has to come after the icon and indicator, so that
        // SRC_OUT cuts both out of the colored rectangle.
        if (isSelected) {
            final RectF rect = new RectF(0, 0, itemSize.getWidth(), itemSize.getHeight());
            canvas.drawRoundRect(rect, roundRectRadius, roundRectRadius, getInverseColorPaint(backgroundColor));
        }
    }


    /**
     * This also sets the drawable's bounds to the bitmap size, so the drawable has a usable size
     * before anyone lays it out.
     */
    private Bitmap initializeIconBitmap(int width, int height) {
        setBounds(0, 0, width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Helper method for getting the paint with a selected inverse color.
     *
     * @param backgroundColor the color to inverse.
     * @return the paint with inverse color and alpha mode.
     */
    private Paint getInverseColorPaint(@ColorInt int backgroundColor) {
        final Paint colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(Color.argb(240, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        // SRC_OUT draws this color only where the destination is empty and clears the pixels
        // already drawn, which inverts the existing content.
        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        return colorPaint;
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(iconBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return iconBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return iconBitmap.getHeight();
    }
}
