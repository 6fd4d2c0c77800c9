/*
 * Renders a text or vector stamp annotation as an Android Drawable. The constructor picks one of
 * four categories from the annotation's predefined type and subtitle, and it converts the dp sizes
 * to pixels. Nothing is laid out until the bounds change to a non-empty size. At that point
 * refresh builds the fill and outline paths, the paints and the text boxes. draw only paints
 * whatever those fields hold, so before the first non-empty bounds it draws nothing. Geometry,
 * colors, titles and text fitting come from StampDrawableUtils.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A generic stamp drawable implementation of the {@link StampAnnotation} annotation.
 */
public class StampDrawable extends Drawable {

    /**
     * Holds the stamp types that should use the signature stamp style.
     */
    private static final Set<PredefinedStampType> SIGNATURE_STAMP_TYPES =
            new HashSet<>(Arrays.asList(PredefinedStampType.INITIAL_HERE, PredefinedStampType.SIGN_HERE, PredefinedStampType.WITNESS));

    /**
     * Sizes in dp; the constructor converts each one to pixels once and stores the result in a
     * final field.
     */
    private static final float CORNER_RADIUS_DP = 6;
    private static final float BORDER_WIDTH_DP = 1;

    private static final float SUB_TEXT_HEIGHT_DP = 26;

    private static final float TEXT_PADDING_HORIZONTAL_DP = 6;
    private static final float SUBJECT_PADDING_VERTICAL_DP = 4;
    private static final float SUBTEXT_PADDING_VERTICAL_DP = 2;

    private static final
    @NonNull
    Typeface textTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final
    @NonNull
    Typeface textItalicTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    /**
     * Fitted text may use at most this share of its box's height; for example, a 30px subject box
     * lets the title fit within 20px.
     */
    private static final float SUBJECT_FONT_SIZE_TO_HEIGHT_RATIO = 2 / 3f;
    private static final float SUBTEXT_FONT_SIZE_TO_HEIGHT_RATIO = 3 / 4f;

    @NonNull
    private final StampAnnotation annotation;
    @NonNull
    private final StampCategory stampCategory;
    @NonNull
    private final DisplayMetrics displayMetrics;
    private final float cornerRadius;
    private final float borderWidth;
    private final float textPaddingHorizontal;
    private final float subjectPaddingVertical;
    private final float subtextPaddingVertical;
    private final float subtextTextHeight;

    /**
     * The paths and paints below are rebuilt on every refresh and stay null until the first
     * non-empty bounds. For ACCEPTED and REJECTED both paths refer to the same Path object.
     */
    @Nullable
    private Path stampFillPath;
    @Nullable
    private Path stampOutlinePath;
    private Paint fillPaint;
    private Paint outlinePaint;

    /**
     * centerText shrinks each text box so that its left and bottom become the text origin that
     * draw uses.
     */
    private RectF subjectBoundingBox;
    private Paint subjectPaint;

    private RectF subtextBoundingBox;
    private Paint subtextPaint;

    /**
     * -1 is the Drawable convention for having no intrinsic size, until setIntrinsicSize overrides
     * it.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    /**
     * Create StampDrawable from given context and annotation.
     */
    public StampDrawable(@NonNull final Context context, @NonNull final StampAnnotation annotation) {
        // A stamp with neither a type nor a title is treated as an image stamp, which this class
        // cannot draw.
        if (annotation.getStampType() == null && annotation.getTitle() == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.annotation = annotation;

        // ACCEPTED and REJECTED get their vector shape only when there is no subtitle. With a
        // subtitle they fall through, so a REJECTED stamp with a subtitle becomes ROUND_RECT.
        final PredefinedStampType predefinedStampType = PredefinedStampType.fromStampType(annotation.getStampType());
        if (predefinedStampType == PredefinedStampType.ACCEPTED && annotation.getSubtitle() == null) {
            this.stampCategory = StampCategory.ACCEPTED;
        } else if (predefinedStampType == PredefinedStampType.REJECTED && annotation.getSubtitle() == null) {
            this.stampCategory = StampCategory.REJECTED;
        } else if (SIGNATURE_STAMP_TYPES.contains(predefinedStampType)) {
            this.stampCategory = StampCategory.SIGNATURE;
        } else {
            this.stampCategory = StampCategory.ROUND_RECT;
        }

        cornerRadius = ViewUtils.dpToPx(context, CORNER_RADIUS_DP);
        borderWidth = ViewUtils.dpToPx(context, BORDER_WIDTH_DP);
        textPaddingHorizontal = ViewUtils.dpToPx(context, TEXT_PADDING_HORIZONTAL_DP);
        subjectPaddingVertical = ViewUtils.dpToPx(context, SUBJECT_PADDING_VERTICAL_DP);
        subtextPaddingVertical = ViewUtils.dpToPx(context, SUBTEXT_PADDING_VERTICAL_DP);
        displayMetrics = context.getResources().getDisplayMetrics();
        subtextTextHeight = ViewUtils.dpToPx(context, SUB_TEXT_HEIGHT_DP);
    }

    @Override
    public void draw(final @NonNull Canvas canvas) {
        // The fill is drawn before the outline so the border paints over the fill edge. ACCEPTED
        // and REJECTED never create text paints, so they draw only the shape.
        if (stampFillPath != null && fillPaint != null) {
            canvas.drawPath(stampFillPath, fillPaint);
        }

        if (stampOutlinePath != null && outlinePaint != null) {
            canvas.drawPath(stampOutlinePath, outlinePaint);
        }

        if (subjectPaint != null && subjectBoundingBox != null) {
            // The text baseline sits at the box bottom, which centerText has already positioned.
            canvas.drawText(StampDrawableUtils.getStampTitle(annotation), subjectBoundingBox.left, subjectBoundingBox.bottom, subjectPaint);
        }

        // The subtitle is checked again because subtextPaint is only created when a subtitle
        // existed at layout time.
        if (subtextPaint != null && subtextBoundingBox != null && annotation.getSubtitle() != null) {
            canvas.drawText(annotation.getSubtitle(), subtextBoundingBox.left, subtextBoundingBox.bottom, subtextPaint);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        // Not implemented.
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // Not implemented.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        // Empty bounds keep the previous layout instead of building degenerate paths.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        refresh();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    /**
     * The check is repeated here so the method also holds up if it is called from somewhere other
     * than onBoundsChange.
     */
    private void refresh() {
        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }

        // Prepare all required Paints and Paths.
        switch (stampCategory) {
            // The vector categories ignore the annotation's color and use fixed green or red.
            case ACCEPTED:
                setStampPath(StampDrawableUtils.getAcceptedStampPath(), StampDrawableUtils.DEFAULT_COLOR_GREEN);
                break;
            case REJECTED:
                setStampPath(StampDrawableUtils.getRejectedStampPath(), StampDrawableUtils.DEFAULT_COLOR_RED);
                break;
            default:
                prepareGenericStamp();
                break;
        }

        // Request the drawable to be drawn.
        invalidateSelf();
    }

    /**
     * Maps a path defined in a 100x100 box onto the current bounds, flipping y. For example,
     * bounds of 200x100 give scaleX 2 and scaleY 1, so a point at x 30.7, y 6.52 maps to 61.4, 100
     * - 6.52 = 93.48. The Path is transformed in place once and shared by fill and outline.
     */
    private void setStampPath(@NonNull final Path stampPath, final @ColorInt int color) {
        // Initialize Paths.
        stampFillPath = stampPath;
        stampOutlinePath = stampPath;

        // Calculate draw Path transformation matrix.
        final int width = getBounds().width();
        final int height = getBounds().height();

        final float scaleX = width / 100.0f;
        final float scaleY = height / 100.0f;

        // The stroke width follows the larger scale; with scales 2 and 1 the stroke is 2 * 2 =
        // 4px.
        final float maxScale = Math.max(scaleX, scaleY);

        final Matrix drawMatrix = new Matrix();
        drawMatrix.setScale(scaleX, -scaleY);
        drawMatrix.postTranslate(0, height);

        // Transform the paths to scale and stay inside the provided bounds.
        stampFillPath.transform(drawMatrix);

        // Setup fill Paint.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill is a lightened version of the outline color.
        fillPaint.setColor(ColorUtils.lightenColor(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // Setup outline Paint.
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * maxScale);
        outlinePaint.setColor(color);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
    }

    /**
     * Builds the generic layout. Both paints are fill paints because the outline path is itself a
     * ring; the fill uses a lightened stamp color and the outline the plain color. The shape uses
     * the full bounds, while text is laid out in the bounds inset by half the border width on each
     * side.
     */
    private void prepareGenericStamp() {
        final boolean isSignatureArrow = stampCategory == StampCategory.SIGNATURE;

        final int color = StampDrawableUtils.getStampColor(annotation);

        // Fill Paint.
        fillPaint = getFillPaint(ColorUtils.lightenColor(color, 0.5f));

        // Outline Paint.
        outlinePaint = getFillPaint(color);

        // Calculate stamp bounding box and draw outline.
        final RectF bounds = new RectF(getBounds());

        if (isSignatureArrow) {
            setSignatureArrowRectPath(bounds, cornerRadius, cornerRadius, borderWidth);
        } else {
            setRoundedRectPath(bounds, cornerRadius, cornerRadius, borderWidth);
        }

        // Stamp inner rect, this is where the text will be drawn.
        bounds.inset(borderWidth / 2, borderWidth / 2);

        prepareGenericStampText(bounds);
    }

    /**
     * Splits the inner rect into a subject area and, when a subtitle exists, a subtext strip at
     * the bottom. It then sizes each font to fit and centers both. For signature stamps both areas
     * start a fifth of the width further right, matching the arrow width in getSignatureRectPath.
     */
    private void prepareGenericStampText(@NonNull final RectF bounds) {
        final boolean isSignatureArrow = stampCategory == StampCategory.SIGNATURE;
        final int color = StampDrawableUtils.getStampColor(annotation);
        final String stampTitle = StampDrawableUtils.getStampTitle(annotation);
        final String stampSubtext = annotation.getSubtitle();

        subjectBoundingBox = new RectF(bounds);

        if (isSignatureArrow) {
            subjectBoundingBox.left += bounds.width() / 5f;
        }

        subtextBoundingBox = new RectF(bounds);

        if (isSignatureArrow) {
            subtextBoundingBox.left += bounds.width() / 5f;
        }

        if (stampSubtext != null) {
            // The strip takes the smaller of half the inner height and the fixed subtext height.
            // For example, an inner height of 60px with 26dp = 78px at density 3 gives 30px, and
            // the subject box loses its bottom 30px.
            final float subtextHeight = Math.min(bounds.height() / 2, subtextTextHeight);
            subjectBoundingBox.bottom -= subtextHeight;
            subtextBoundingBox.top = subtextBoundingBox.bottom - subtextHeight;

            subtextBoundingBox.inset(textPaddingHorizontal, subtextPaddingVertical);

            // Prepare subtext text Paint.
            subtextPaint = getTextPaint(color, false);

            // The subtitle font is fitted to the strip's full padded width and three quarters of
            // its padded height.
            final float subtextTextSize = StampDrawableUtils.calculateFittedTextSize(
                    stampSubtext, subtextPaint, subtextBoundingBox.width(),
                    subtextBoundingBox.height() * SUBTEXT_FONT_SIZE_TO_HEIGHT_RATIO, displayMetrics);
            subtextPaint.setTextSize(subtextTextSize);

            StampDrawableUtils.centerText(stampSubtext, subtextBoundingBox, subtextPaint);
        }

        // The subject padding is applied after the subtext split, so it insets the reduced box.
        subjectBoundingBox.inset(textPaddingHorizontal, subjectPaddingVertical);

        // Standard predefined types are drawn in bold italic, other titles in plain bold.
        final boolean isSubjectItalic = annotation.getStampType() != null && annotation.getStampType().isStandard();
        subjectPaint = getTextPaint(color, isSubjectItalic);

        // Scale the stamp title to fit into the remaining inner rect.
        final float textSize = StampDrawableUtils.calculateFittedTextSize(
                stampTitle, subjectPaint, subjectBoundingBox.width(),
                subjectBoundingBox.height() * SUBJECT_FONT_SIZE_TO_HEIGHT_RATIO, displayMetrics);
        subjectPaint.setTextSize(textSize);

        if (stampSubtext != null) {
            // After the font is sized, the subject bottom is moved to sit one subject padding
            // above the padded subtext top, so the title is centered only in the space above the
            // subtitle.
            subjectBoundingBox.bottom = subtextBoundingBox.top - subjectPaddingVertical;
        }

        StampDrawableUtils.centerText(stampTitle, subjectBoundingBox, subjectPaint);
    }

    /**
     * Used for both fill and outline of generic stamps, since each outline path is a filled ring
     * or band.
     */
    @NonNull
    private Paint getFillPaint(final @ColorInt int fillColor) {
        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        return fillPaint;
    }

    @NonNull
    private Paint getTextPaint(final @ColorInt int color, final boolean italic) {
        final Paint paint = new Paint();
        paint.setTypeface(italic ? textItalicTypeface : textTypeface);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * Builds a filled rounded rect and an outline ring. The outline holds the outer rounded rect
     * plus an inner one inset by the border width, and EVEN_ODD fills only the area between them.
     * For example, a 6dp radius and 1dp border at density 3 give an outer radius of 18px, an inner
     * radius of 15px and a fill radius of 18 + 1 = 19px. If no interior would remain, the inner
     * rect is skipped and the outline stays a solid shape.
     */
    private void setRoundedRectPath(@NonNull final RectF rect, final float rx, final float ry, final float borderWidth) {
        // Initialize fill path.
        stampFillPath = new Path();
        stampFillPath.addRoundRect(rect, rx + borderWidth / 3, ry + borderWidth / 3, Path.Direction.CW);
        stampFillPath.setFillType(Path.FillType.EVEN_ODD);

        // Initialize outline path.
        stampOutlinePath = new Path();
        stampOutlinePath.addRoundRect(rect, rx, ry, Path.Direction.CW);
        stampOutlinePath.setFillType(Path.FillType.EVEN_ODD);

        // Cut out the inner area so that only the border remains of the outline.
        final RectF innerRect = new RectF(rect);
        innerRect.inset(borderWidth, borderWidth);
        if (innerRect.width() > 0 && innerRect.height() > 0) {
            stampOutlinePath.addRoundRect(innerRect, rx - borderWidth, ry - borderWidth, Path.Direction.CW);
        }
    }

    /**
     * The fill is the solid arrow shape (border width 0); the outline is the arrow band plus the
     * frame.
     */
    private void setSignatureArrowRectPath(@NonNull final RectF rect, final float rx, final float ry, final float borderWidth) {
        // Initialize fill and outline paths.
        stampFillPath = StampDrawableUtils.getSignatureRectPath(rect, rx + borderWidth / 3, ry + borderWidth / 3, 0f);
        stampOutlinePath = StampDrawableUtils.getSignatureRectPath(rect, rx, ry, borderWidth);
    }

    /**
     * Chosen once in the constructor. ACCEPTED and REJECTED draw a fixed vector shape; SIGNATURE
     * and ROUND_RECT draw the text layout with an arrow or rounded frame.
     */
    private enum StampCategory {
        ACCEPTED,
        REJECTED,
        SIGNATURE,
        ROUND_RECT
    }

    /**
     * Overrides the default intrinsic size of the stamp.
     */
    public void setIntrinsicSize(final int width, final int height) {
        // Only changes the values reported to layout; it does not trigger a new layout or a
        // redraw.
        intrinsicWidth = width;
        intrinsicHeight = height;
    }
}
