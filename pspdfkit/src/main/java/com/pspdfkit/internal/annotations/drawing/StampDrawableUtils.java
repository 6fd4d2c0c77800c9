/*
 * Supplies the geometry, colors and text helpers that StampDrawable uses to lay out stamps. It
 * holds fixed vector paths in a 100x100 coordinate box and builds the arrow-shaped frame for
 * signature stamps. It also resolves a stamp's color and display title, and fits and centers text
 * inside a box. Text fitting goes through TextDrawingUtils in density-independent units,
 * converting with the display density on the way in and out.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TextDrawingUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StampDrawableUtils {

    public static final @ColorInt
    int DEFAULT_COLOR_RED = 0xFF7A000E;
    public static final @ColorInt
    int DEFAULT_COLOR_GREEN = 0xFF35581A;
    public static final @ColorInt
    int DEFAULT_COLOR_BLUE = 0xFF141B4F;
    public static final @ColorInt
    int DEFAULT_COLOR_VIOLET = 0xFF32246D;
    public static final @ColorInt
    int DEFAULT_COLOR_DARK_RED = 0xFF58000A;
    public static final @ColorInt
    int DEFAULT_COLOR_YELLOW = 0xFFC9A043;

    /**
     * Default colors by predefined type, consulted only when the annotation has no color of its
     * own. Types missing from the map fall back to blue.
     */
    private static final Map<PredefinedStampType, Integer> DEFAULT_COLOR_MAP;

    static {
        DEFAULT_COLOR_MAP = new HashMap<>();
        DEFAULT_COLOR_MAP.put(PredefinedStampType.APPROVED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.COMPLETED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.FINAL, DEFAULT_COLOR_GREEN);

        DEFAULT_COLOR_MAP.put(PredefinedStampType.VOID, DEFAULT_COLOR_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.NOT_APPROVED, DEFAULT_COLOR_RED);

        DEFAULT_COLOR_MAP.put(PredefinedStampType.INITIAL_HERE, DEFAULT_COLOR_VIOLET);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.SIGN_HERE, DEFAULT_COLOR_DARK_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.WITNESS, DEFAULT_COLOR_YELLOW);

        DEFAULT_COLOR_MAP.put(PredefinedStampType.ACCEPTED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.REJECTED, DEFAULT_COLOR_RED);

        DEFAULT_COLOR_MAP.put(PredefinedStampType.CUSTOM, Color.rgb(66, 66, 66));
    }

    /**
     * The accepted stamp path scaled to a 100x100 square.
     *
     * @return Path for accepted stamp.
     */
    static @NonNull
    Path getAcceptedStampPath() {
        // Each call returns a new Path because StampDrawable transforms it in place; a shared
        // instance would be scaled again on every refresh.
        final Path stampPath = new Path();

        stampPath.moveTo(15.51f, 50.08f);
        stampPath.lineTo(5.5f, 43.47f);
        stampPath.lineTo(30.7f, 6.52f);
        stampPath.lineTo(60.07f, 45.67f);
        stampPath.lineTo(95.49f, 84.17f);
        stampPath.lineTo(78.69f, 93.38f);
        stampPath.lineTo(30.7f, 32.84f);
        stampPath.lineTo(21.1f, 56.53f);
        stampPath.close();

        return stampPath;
    }

    /**
     * The rejected stamp path scaled to a 100x100 square.
     *
     * @return Path for rejected stamp.
     */
    static @NonNull
    Path getRejectedStampPath() {
        // A fresh closed polygon on each call, for the same in-place transform reason as the
        // accepted path.
        final Path stampPath = new Path();

        stampPath.moveTo(6.5f, 20.01f);
        stampPath.lineTo(37.21f, 49.5f);
        stampPath.lineTo(6.5f, 80.21f);
        stampPath.lineTo(18.79f, 92.5f);
        stampPath.lineTo(49.5f, 61.79f);
        stampPath.lineTo(80.21f, 92.5f);
        stampPath.lineTo(92.5f, 80.21f);
        stampPath.lineTo(61.79f, 49.5f);
        stampPath.lineTo(92.5f, 20.01f);
        stampPath.lineTo(80.21f, 6.5f);
        stampPath.lineTo(49.5f, 37.21f);
        stampPath.lineTo(18.79f, 6.5f);
        stampPath.close();

        return stampPath;
    }

    /**
     * Creates an arrow like rectangle with rounded corners and configurable stroke width within the given bounding box.
     */
    static @NonNull
    Path getSignatureRectPath(@NonNull final RectF rect, float rx, float ry, final float borderWidth) {
        final float left = rect.left;
        final float top = rect.top;
        final float right = rect.right;
        final float bottom = rect.bottom;
        final float width = right - left;
        final float height = bottom - top;

        // Radii are clamped to half the box so the corner curves cannot overlap. The arrow point
        // sits at the vertical middle and the arrow takes the left fifth of the width; for
        // example, a 200x60 box gives arrowSize 40 and arrowCenterY top + 30.
        rx = MathUtils.clamp(rx, 0f, width / 2f);
        ry = MathUtils.clamp(ry, 0f, height / 2f);
        final float arrowSize = rect.width() / 5f;
        final float arrowCenterY = rect.top + height / 2f;

        final Path path = new Path();
        path.setFillType(Path.FillType.WINDING);

        // With no border the whole shape is one closed polygon with quadratic corners on the
        // right, and it serves as the fill.
        if (borderWidth == 0) {
            path.moveTo(left, arrowCenterY);
            path.lineTo(left + arrowSize, top);

            path.lineTo(right - rx, top);
            path.rQuadTo(rx, 0, rx, ry);
            path.lineTo(right, bottom - ry);
            path.rQuadTo(0, ry, -rx, ry);

            path.lineTo(left + arrowSize, bottom);
            path.lineTo(left, arrowCenterY);

            path.close();

            return path;
        }

        // Left side arrow.
        final Path leftArrowPath = new Path();
        // The arrow band lies between the two diagonal edges and a copy of them shifted right by
        // borderWidth * sqrt(2); for example, a 3px border gives a shift of about 4.24px.
        final float diagonalStrokeOffset = (float) (borderWidth * Math.sqrt(2));
        leftArrowPath.moveTo(left, arrowCenterY);
        leftArrowPath.lineTo(left + arrowSize, top);
        leftArrowPath.lineTo(left + arrowSize + diagonalStrokeOffset, top);
        leftArrowPath.lineTo(left + diagonalStrokeOffset, arrowCenterY);
        leftArrowPath.lineTo(left + arrowSize + diagonalStrokeOffset, bottom);
        leftArrowPath.lineTo(left + arrowSize, bottom);
        leftArrowPath.lineTo(left, arrowCenterY);
        leftArrowPath.close();

        // The actual rect in the Signature arrow shape.
        final Path arrowRectPath = new Path();
        arrowRectPath.moveTo(left + arrowSize, top);
        arrowRectPath.lineTo(right - rx, top);
        arrowRectPath.rQuadTo(rx, 0, rx, ry);
        arrowRectPath.lineTo(right, bottom - ry);
        arrowRectPath.rQuadTo(0, ry, -rx, ry);
        arrowRectPath.lineTo(left + arrowSize, bottom);
        // Reducing the radii by the border makes the inner corners follow the outer ones at border
        // distance.
        rx -= borderWidth;
        ry -= borderWidth;
        arrowRectPath.lineTo(left + arrowSize, bottom - borderWidth);
        arrowRectPath.lineTo(right - borderWidth - rx, bottom - borderWidth);
        arrowRectPath.rQuadTo(rx, 0, rx, -ry);
        arrowRectPath.lineTo(right - borderWidth, top + borderWidth + ry);
        arrowRectPath.rQuadTo(0, -ry, -rx, -ry);
        arrowRectPath.lineTo(left + arrowSize, top + borderWidth);
        arrowRectPath.lineTo(left + arrowSize, top);
        arrowRectPath.close();

        // Both sub-paths go into one path under the WINDING rule set above.
        path.addPath(leftArrowPath);
        path.addPath(arrowRectPath);

        return path;
    }

    /**
     * Converts the limits from pixels by dividing by density, fits the text in those units, then
     * multiplies back. For example, at density 2 a 200px width becomes 100, and a fitted size of
     * 12 becomes 24px.
     */
    static float calculateFittedTextSize(@NonNull String text, @NonNull Paint textPaint, float maxWidth, float maxHeight, @NonNull DisplayMetrics displayMetrics) {
        // The fitted size is calculated in pt and converted back to px.
        return ptToPx(displayMetrics, TextDrawingUtils.calculateFittedTextSize(
                text, textPaint, pxToPt(displayMetrics, maxWidth), pxToPt(displayMetrics, maxHeight), false, false));
    }

    /**
     * Shrinks the box in place so its left and bottom become the origin for drawing centered text.
     * Offsets are truncated to whole pixels and are never negative. For example, a 200x50 box with
     * 120x30 text is inset by 40 horizontally and 10 vertically; text larger than the box leaves
     * that side unchanged.
     */
    static void centerText(@NonNull final String text, @NonNull final RectF boundingBox, @NonNull final Paint textPaint) {
        final Rect textBounds = new Rect();

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        final int horizontalOffset =
                (int) Math.max(0, (boundingBox.width() - textBounds.width()) / 2f);
        final int verticalOffset =
                (int) Math.max(0, (boundingBox.height() - textBounds.height()) / 2f);

        boundingBox.inset(horizontalOffset, verticalOffset);
    }

    @ColorInt
    public static int getStampColor(@NonNull final StampAnnotation annotation) {
        // A color of 0 counts as unset, so fully transparent black on the annotation is never used
        // and the defaults apply.
        if (annotation.getColor() != 0) {
            return annotation.getColor();
        }

        final PredefinedStampType predefinedStampType = PredefinedStampType.fromStampType(annotation.getStampType());
        if (DEFAULT_COLOR_MAP.containsKey(predefinedStampType)) {
            return DEFAULT_COLOR_MAP.get(predefinedStampType);
        }

        return DEFAULT_COLOR_BLUE;
    }

    @NonNull
    static String getStampTitle(@NonNull final StampAnnotation annotation) {
        final String displayTitle;

        // An empty title is treated like a missing one. The result is upper-cased in the default
        // locale, and it is empty when there is neither a title nor a type.
        if (annotation.getTitle() != null && !annotation.getTitle().isEmpty()) {
            displayTitle = annotation.getTitle();
        } else {
            displayTitle = annotation.getStampType() != null ? annotation.getStampType().getName() : "";
        }

        return displayTitle.toUpperCase(Locale.getDefault());
    }

    /**
     * Multiplies by the display density factor; pxToPt divides by it, so the two helpers are
     * inverses.
     */
    private static float ptToPx(@NonNull final DisplayMetrics displayMetrics, final float mpt) {
        return mpt * displayMetrics.density;
    }

    private static float pxToPt(@NonNull final DisplayMetrics displayMetrics, final float mpx) {
        return mpx / displayMetrics.density;
    }
}
