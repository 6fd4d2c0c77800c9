/*
 * Models a rectangle or ellipse that is drawn by dragging, or set directly with setRect. The first
 * addPoint stores an anchor, and each later point spans the sorted rect from that anchor, with a
 * minimum size enforced. On every draw, drawInner rebuilds the outline path from the rect inset by
 * half the stroke width, using a plain or cloudy path builder. It then fills and strokes the path,
 * scaling it by the page scale and grouping both in a layer when alpha is below 1. A measurement
 * label is computed from the rect and drawn centred only when its bounds fit inside the shape.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.shapes.helpers.RoundedRectPathFactory;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;
import java.util.List;

public class SimpleShape extends BorderShape {

    /**
     * Minimum side length in PDF units; addPoint converts it to view size so that a short drag
     * still yields a usable shape.
     */
    private static final float DEFAULT_MIN_PDF_SIZE = 32.0f;

    /**
     * Sorted bounds written by setRect and addPoint; drawInner and the measurement code read it
     * and scale their output by pageScale.
     */
    @NonNull
    private final RectF rect = new RectF();
    /**
     * Rebuilt from scratch on every drawInner call; scaledPath receives the scaled copy, so path
     * itself is never scaled.
     */
    @NonNull
    private final Path path = new Path();
    @NonNull
    private final Path scaledPath = new Path();
    @NonNull
    private final Matrix pathTransformation = new Matrix();
    /**
     * Working copy of rect, inset so that a stroke centred on its path stays within rect.
     */
    @NonNull
    private final RectF drawnRect = new RectF();
    @NonNull
    private final Type type;
    /**
     * A value of -1 means no anchor yet, so the next addPoint stores the point instead of
     * resizing.
     */
    private float startX = -1.0f;
    private float startY = -1.0f;
    /**
     * Set by setRect or by the second addPoint; nothing in this class resets it.
     */
    private boolean isValidShape;
    @NonNull
    private final Rect reuseRect = new Rect();

    /**
     * Cached result of checkIfMeasurementValueFitsInsideShape, refreshed whenever the label text
     * changes.
     */
    private boolean measurementTextFitsInside = false;

    /**
     * Type of the simple shape.
     */
    public enum Type {
        SQUARE,
        CIRCLE
    }

    /**
     * Uses transparent stroke and fill, width 1, full alpha and a solid border.
     */
    public SimpleShape(@NonNull Type type) {
        this(Color.TRANSPARENT, Color.TRANSPARENT, 1.0f, 1.0f, BorderStylePreset.SOLID, type);
    }

    /**
     * borderStylePreset is passed on unchanged to BorderShape.
     */
    public SimpleShape(@ColorInt int strokeColor, @ColorInt int fillColor, float pdfPathThickness, final float alpha, final @NonNull BorderStylePreset borderStylePreset, @NonNull Type type) {
        super(strokeColor, fillColor, pdfPathThickness, alpha, borderStylePreset);
        this.type = type;
    }

    public void setRect(float x1, float y1, float x2, float y2) {
        rect.set(x1, y1, x2, y2);
        // Sorting keeps left <= right and top <= bottom, e.g. (10, 20, 0, 5) becomes (0, 5, 10,
        // 20).
        rect.sort();
        isValidShape = true;
    }

    public void setRect(@NonNull RectF rect) {
        setRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    @NonNull
    public RectF getRect() {
        return rect;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull final Matrix matrix, float pageScale) {
        if (startX == -1 || startY == -1) {
            startX = point.x;
            startY = point.y;
        } else {
            // Both sizes are divided by pageScale so the limits match the scale of the stored
            // rect.
            float docMinSize = TransformationUtils.convertPdfSizeToViewSize(DEFAULT_MIN_PDF_SIZE, matrix) / pageScale;
            final float cornersAroundPointSize = TransformationUtils.convertPdfSizeToViewSize(this.getStrokeWidth(), matrix) / pageScale;
            float cornersAroundPointSizeWithCloudyCompensation = cornersAroundPointSize;
            if (hasCloudyBorderEffect()) {
                cornersAroundPointSizeWithCloudyCompensation +=
                        CloudyBorderPathFactory.getArcRadius(unscaledBorderEffectIntensity);
            }
            // The minimum side is twice the stroke width (plus the cloudy arc radius) or the
            // default minimum, whichever is larger.
            float cornersAroundPointDimenSize = Math.max(cornersAroundPointSizeWithCloudyCompensation * 2.0f, docMinSize);
            // If the drag is shorter than the minimum on either axis, a minimum square is created
            // only on the first such point, towards the drag. E.g. anchor (100, 100), minimum 40,
            // point (90, 130) gives (60, 100, 100, 140). Once the shape is valid, such points
            // leave rect unchanged.
            if (Math.abs(point.x - startX) < cornersAroundPointDimenSize || Math.abs(point.y - startY) < cornersAroundPointDimenSize) {
                if (!isValidShape) {
                    // Shape is still too small: create a shape of minimum size in the drag direction.
                    final float xSign = point.x >= startX ? 1.0f : -1.0f;
                    final float ySign = point.y >= startY ? 1.0f : -1.0f;
                    rect.set(startX, startY,
                            startX + xSign * cornersAroundPointDimenSize,
                            startY + ySign * cornersAroundPointDimenSize);
                    rect.sort();
                    isValidShape = true;
                }
            } else {
                rect.set(startX, startY, point.x, point.y);
                rect.sort();
                isValidShape = true;
            }

            // The label is recomputed after every point except the first.
            updateMeasurementValueText();
        }
    }

    @Override
    public boolean isShapeValid() {
        return isValidShape;
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float pageScale) {
        // An empty rect draws nothing, not even the measurement label.
        if (this.rect.width() <= 0 || this.rect.height() <= 0) {
            return;
        }
        this.path.reset();
        drawnRect.set(rect);
        drawnRect.inset(unscaledStrokeWidth / 2, unscaledStrokeWidth / 2);
        // We make sure that the rect has non-0 height. In case stroke width is the same
        // as rect width, we would be filling the ellipse/rect only.
        if (drawnRect.width() <= 0) {
            // A stroke as wide as the rect leaves a width of 0 or less; insetting by width - 1
            // grows it back, e.g. width 0 becomes 2 and -2 becomes 4.
            drawnRect.inset(drawnRect.width() - 1, 0);
        }
        if (drawnRect.height() <= 0) {
            drawnRect.inset(0, drawnRect.height() - 1);
        }
        drawnRect.sort();
        if (type == Type.CIRCLE) {
            if (hasCloudyBorderEffect()) {
                CloudyBorderPathFactory.createCloudyBorderPathForEllipse(drawnRect, unscaledBorderEffectIntensity, this.path);
            } else {
                RoundedRectPathFactory.createRoundedRectPath(drawnRect, drawnRect.width() / 2, drawnRect.height() / 2, this.path);
            }
        } else if (type == Type.SQUARE) {
            if (hasCloudyBorderEffect()) {
                CloudyBorderPathFactory.createCloudyBorderPathForRectangle(drawnRect, unscaledBorderEffectIntensity, this.path);
            } else {
                RoundedRectPathFactory.createRoundedRectPath(drawnRect, 0, 0, this.path);
            }
        } else {
            throw new IllegalStateException("Shape type is not implemented: " + type);
        }

        // With alpha below 1, the fill and outline go into one offscreen layer, sized to the clip
        // bounds or else the whole canvas. restoreToCount then pops both that layer and the save.
        int canvasSaveRestoreHandle = canvas.save();
        if (getAlpha() < 1.0f) {
            if (canvas.getClipBounds(reuseRect)) {
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            }
        }
        // The path is built at scale 1 and only scaled here, into scaledPath.
        if (pageScale != 1.0f) {
            pathTransformation.setScale(pageScale, pageScale);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            if (fillPaint != null) {
                canvas.drawPath(scaledPath, fillPaint);
            }
            drawOutlinePath(canvas, scaledPath, paint, fillPaint);
        } else {
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            drawOutlinePath(canvas, path, paint, fillPaint);
        }
        canvas.restoreToCount(canvasSaveRestoreHandle);

        // The label is drawn after the restore, so it is outside the alpha layer.
        drawMeasurementText(canvas, pageScale);
    }

    /**
     * Does nothing when the shape has no border.
     */
    private void drawOutlinePath(@NonNull final Canvas canvas, @NonNull final Path path, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        if (!this.hasBorder()) {
            return;
        }
        // With a fill and alpha below 1, first clear the fill under the outline
        // using PorterDuff.Mode.CLEAR so the two don't blend.
        if (fillPaint != null && getAlpha() < 1.0f) {
            // Inside the translucent layer, this clears the fill beneath the stroke before the
            // stroke is drawn. Resetting the xfermode afterwards leaves the caller's paint as it
            // was.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void updateMeasurementValueText() {
        // Needs measurement properties and a positive scale, since currentPageScale is a divisor
        // below.
        if (measurementProperties == null || currentPageScale <= 0) {
            return;
        }
        MeasurementLabelValue value = null;
        switch (type) {
            case CIRCLE:
                // This is the PDF-to-view x scale at page scale 1. E.g. x scale 3 at
                // currentPageScale 1.5 gives 2, so a rect 200 wide measures 100 in PDF units.
                float unscaledPageScale = TransformationUtils.getScaleXFromPdfTransformationMatrix(pdfPointsToPageViewTransformation) / currentPageScale;
                float pdfRectWidth = rect.width() / unscaledPageScale;
                float pdfRectHeight = rect.height() / unscaledPageScale;

                value = MeasurementHelpersKt.circleSizeToAreaLabelValue(
                        measurementProperties,
                        pdfRectWidth,
                        pdfRectHeight);
                break;
            case SQUARE:
                // Measure the area spanned by the four corners of the rect.
                List<PointF> points = Arrays.asList(new PointF(rect.left, rect.top),
                        new PointF(rect.right, rect.top),
                        new PointF(rect.right, rect.bottom),
                        new PointF(rect.left, rect.bottom));
                value = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(
                        measurementProperties,
                        currentPageScale,
                        points,
                        pdfPointsToPageViewTransformation
                );
        }
        // A null label value keeps the previous text and fit state.
        if (value != null) {
            measurementDisplayText = value.getLabel();
            measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
        }
    }

    private void drawMeasurementText(@NonNull final Canvas canvas, float pageScale) {
        if (measurementTextPaint == null || measurementProperties == null || measurementDisplayText == null) {
            return;
        }

        // When the text does not fit, an empty string is drawn instead.
        if (measurementTextFitsInside) {
            drawMeasurementTextOnShape(measurementDisplayText, canvas, pageScale);
        } else {
            drawMeasurementTextOnShape("", canvas, pageScale);
        }
    }

    private void drawMeasurementTextOnShape(@NonNull final String text, @NonNull final Canvas canvas, float pageScale) {
        if (measurementTextPaint == null) {
            return;
        }

        // drawText positions by baseline, so y adds half the text size and subtracts a 3-point
        // nudge converted to view size.
        float yAxisNudgeToCentreAlign = TransformationUtils.getUnscaledViewSizeFromPdfPoints(3, pdfPointsToPageViewTransformation, currentPageScale);
        float x = rect.centerX();
        float y = rect.centerY() + measurementTextPaint.getTextSize() / 2 - yAxisNudgeToCentreAlign;

        canvas.save();

        // The canvas is scaled because rect is kept at scale 1; the surrounding save and restore
        // confine the scaling to this text.
        if (pageScale != 1.0f) {
            Matrix transformationMatrix = new Matrix();
            transformationMatrix.setScale(pageScale, pageScale);
            canvas.concat(transformationMatrix);
        }

        canvas.drawText(text, x, y, measurementTextPaint);

        canvas.restore();
    }

    @Override
    public void setMeasurementValueText(@NonNull final String text) {
        super.setMeasurementValueText(text);
        measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
    }

    /**
     * The text fits only if rect, minus two stroke widths and two 7-point paddings, is larger than
     * the text bounds on both axes. E.g. width 100, stroke 2 and padding 7 leave 82.
     */
    private boolean checkIfMeasurementValueFitsInsideShape() {
        if (measurementTextPaint == null || measurementDisplayText == null) {
            return false;
        }
        Rect textBounds = new Rect();
        measurementTextPaint.getTextBounds(measurementDisplayText, 0, measurementDisplayText.length(), textBounds);

        float shapePadding = TransformationUtils.getUnscaledViewSizeFromPdfPoints(7, pdfPointsToPageViewTransformation, currentPageScale);
        float shapeSizeDiff = (unscaledStrokeWidth * 2 + shapePadding * 2);
        return rect.width() - shapeSizeDiff > textBounds.width()
                && rect.height() - shapeSizeDiff > textBounds.height();
    }
}
