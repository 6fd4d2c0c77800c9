/*
 * Draws a zoomed, rounded-rectangle lens of the window's content over a host view. show captures a
 * bitmap of the root view, stores the touch point and invalidates the view; dismiss only clears
 * the visibility flag. The host must forward its onDraw, and its attach and detach callbacks, to
 * the matching methods here. Drawing clips to a rounded rectangle shifted from the touch point by
 * the offsets, then draws the screenshot scaled around that point, with the shadow delegated to
 * RoundRectElevation.
 */
package com.pspdfkit.internal.views.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Provides a (zoomed) magnified view of a specific portion of a view.
 */
public class SupportMagnifier {

    // Use only fixed sizes, don't handle changing densities
    static final int DEFAULT_WIDTH_DP = 100;
    static final int DEFAULT_HEIGHT_DP = 48;
    static final int DEFAULT_ELEVATION_DP = 4;
    static final int DEFAULT_ROUND_CORNER_RADIUS_DP = 38;

    private static final int OFFSET_X_DP = 0;
    /**
     * A negative vertical offset places the lens above the touch point, for example -84 px at
     * density 2.
     */
    private static final int OFFSET_Y_DP = -42;

    public static final float MAGNIFICATION_FACTOR_DEFAULT = 1.25F;

    private float offsetX;
    private float offsetY;

    @NonNull
    private final RoundRectElevation roundRectElevation;

    private float centerX, centerY;

    /**
     * Safe top inset from the display cutout, used by sanitizePosY to keep the lens below the
     * cutout; it stays 0 when no cutout is reported.
     */
    private int insetTop = 0;

    private final float halfWidth;
    private final float halfHeight;
    private final float cornerRadius;

    private float magnificationFactor = MAGNIFICATION_FACTOR_DEFAULT;

    private boolean showMagnifier = false;

    private final Path path = new Path();
    private final RectF magnifierLocalRectBounds = new RectF();

    private final Matrix drawMatrix = new Matrix();
    private final int[] locationOnWindow = new int[2];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @NonNull
    private final View view;

    @Nullable
    private Bitmap screenshot;

    SupportMagnifier(@NonNull final View view) {
        Preconditions.requireNotNull(view, "View to magnify may not be null.");
        this.view = view;

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            DisplayCutoutCompat displayCutout = windowInsetsCompat.getDisplayCutout();
            if (displayCutout != null) {
                // Without a cutout the previous value is kept, not reset to 0.
                this.insetTop = displayCutout.getSafeInsetTop();
            }
            return windowInsetsCompat.consumeStableInsets();
        });

        final Context context = view.getContext();

        roundRectElevation = new RoundRectElevation(view);

        // Stored as halves because every bound is built as center plus or minus half, for example
        // 100 dp at density 2 gives halfWidth 100 px.
        halfWidth = ViewUtils.dpToPx(context, DEFAULT_WIDTH_DP) / 2f;
        halfHeight = ViewUtils.dpToPx(context, DEFAULT_HEIGHT_DP) / 2f;
        offsetX = ViewUtils.dpToPx(context, OFFSET_X_DP);
        offsetY = ViewUtils.dpToPx(context, OFFSET_Y_DP);
        cornerRadius = ViewUtils.dpToPx(context, DEFAULT_ROUND_CORNER_RADIUS_DP);
    }

    /**
     * Set the magnification zoom factor
     */
    public void setZoom(float zoom) {
        magnificationFactor = zoom;
        invalidateSelf();
    }

    /**
     * Display the magnifier at a given position onscreen.
     * @param xPosInView The horizontal coordinate of the center of the magnified view portion
     * in the magnified view internal coordinate space.
     * @param yPosInView The vertical coordinate of the center of the magnified view portion
     * in the magnified view internal coordinate space.
     */
    public void show(float xPosInView, float yPosInView) {
        // A new capture is taken on every show call, so repeated calls while the touch moves
        // refresh the magnified content.
        screenshot = getScreenshot(view.getRootView());
        showMagnifier = true;

        // The cast truncates to whole pixels, for example 10.7 becomes 10.
        centerX = (int) xPosInView;
        centerY = (int) yPosInView;

        invalidateSelf();
    }

    /**
     * Dismiss the magnifier.
     */
    public void dismiss() {
        showMagnifier = false;
        invalidateSelf();
    }

    private Bitmap getScreenshot(View view) {
        final boolean tempHide = showMagnifier;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        view.buildDrawingCache(true);
        showMagnifier = false;
        final Bitmap cachedBitmap = view.getDrawingCache(false);
        showMagnifier = tempHide;
        // A null drawing cache gives a null screenshot, which makes drawMagnifier draw nothing.
        final Bitmap drawingCapture = cachedBitmap == null ? null : Bitmap.createBitmap(cachedBitmap);
        view.setDrawingCacheEnabled(false);
        return drawingCapture;
    }

    private void drawMagnifier(Canvas canvas) {
        if (screenshot == null) return;
        canvas.save();

        float posSanitizedX = sanitizePosX(centerX);
        float posSanitizedY = sanitizePosY(centerY);

        magnifierLocalRectBounds.set(
                posSanitizedX - halfWidth,
                posSanitizedY - halfHeight,
                posSanitizedX + halfWidth,
                posSanitizedY + halfHeight);

        // Bounds follow the view's scroll so the lens stays at the same on-screen spot, then move
        // by the offsets relative to the touch point.
        magnifierLocalRectBounds.offset(view.getScrollX() + offsetX, view.getScrollY() + offsetY);

        roundRectElevation.onDraw(canvas, magnifierLocalRectBounds.left, magnifierLocalRectBounds.top);

        path.reset();
        path.addRoundRect(magnifierLocalRectBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);

        view.getLocationInWindow(locationOnWindow);
        // Subtracting the view's window location maps screenshot pixels, which are in window
        // space, onto this view's canvas; adding the offsets shifts the content by the same amount
        // as the lens, so an unclamped touch point lands at the lens center.
        canvas.translate(view.getScrollX() - locationOnWindow[0] + offsetX, view.getScrollY() - locationOnWindow[1] + offsetY);

        drawMatrix.reset();
        // The pivot is the touch point in window space, so that point stays fixed while its
        // surroundings grow; at factor 1.25 a pixel 40 px right of it is drawn 50 px right.
        drawMatrix.postScale(magnificationFactor, magnificationFactor, centerX + locationOnWindow[0], centerY + locationOnWindow[1]);
        canvas.drawBitmap(screenshot, drawMatrix, bitmapPaint);

        canvas.restore();
    }

    private void invalidateSelf() {
        view.invalidate();
    }

    private float sanitizePosX(float posX) {
        // Keeps the offset lens inside the view's width; with width 1080, halfWidth 100 and
        // offsetX 0 the center stays in 100 to 980.
        return MathUtils.clamp(posX, halfWidth - offsetX, view.getWidth() - halfWidth - offsetX);
    }

    private float sanitizePosY(float posY) {
        // With halfHeight 48, offsetY -84 and no inset, the minimum is 132, so a touch at y 50
        // puts the lens top at 0.
        return MathUtils.clamp(posY, halfHeight - offsetY + insetTop, view.getHeight() - halfHeight - offsetY);
    }

    public void onDraw(Canvas canvas) {
        // Draws only while shown, so the host must call this from its own onDraw.
        if (showMagnifier) drawMagnifier(canvas);
    }

    public void setElevation(float elevation) {
        roundRectElevation.setElevation(elevation);
    }

    public void onDetachedFromWindow() {
        roundRectElevation.onDetachedFromWindow();
    }

    public void onAttachedToWindow() {
        roundRectElevation.onAttachedToWindow();
    }

    public float getDefaultHorizontalOffset() {
        return offsetX;
    }

    public void setDefaultHorizontalOffset(float offset) {
        this.offsetX = offset;
    }

    public float getDefaultVerticalOffset() {
        return offsetY;
    }

    public void setDefaultVerticalOffset(float offset) {
        this.offsetY = offset;
    }

    public Point getPosition() {
        // Reports the bounds from the last draw, which are all zero before the first one.
        return new Point((int)magnifierLocalRectBounds.left, (int)magnifierLocalRectBounds.top);
    }

    public int getWidth() {
        return (int) magnifierLocalRectBounds.width();
    }
}
