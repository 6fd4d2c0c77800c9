/*
 * Draws an irregular polygon from the inherited point list. drawInner rebuilds the shape's path
 * from the points (cloudy or straight-edged), opens a temporary layer when alpha is below 1, then
 * draws the measurement text, the fill and the outline in that order, and restores the canvas in
 * one step. The path, scaled path, matrix and rect fields are reused on every draw instead of
 * being allocated per frame. Scaling by renderScale is applied only at draw time, by copying the
 * unscaled path into scaledPath.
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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Represents an irregular polygon shape.
 */
public class PolygonShape extends BaseLineShape {

    /**
     * Holds the polygon in unscaled coordinates; generatePolygonPath rebuilds it on each draw, and
     * scaledPath receives the renderScale-transformed copy.
     */
    @NonNull
    private final Path path = new Path();
    @NonNull
    private final Path scaledPath = new Path();
    @NonNull
    private final Matrix pathTransformation = new Matrix();
    @NonNull
    private final Rect reuseRect = new Rect();

    public PolygonShape() {
        this(Color.TRANSPARENT, Color.TRANSPARENT, 1, 1, BorderStylePreset.SOLID);
    }

    public PolygonShape(@ColorInt final int strokeColor, @ColorInt final int fillColor, final float strokeWidthDp, final float alpha, @NonNull BorderStylePreset borderStylePreset) {
        super(strokeColor, fillColor, strokeWidthDp, alpha, borderStylePreset);
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint filling, float renderScale) {
        // With fewer than two points there is nothing to draw, and generatePolygonPath reads
        // points.get(0), so this guard also covers an empty list.
        if (points.size() < 2) {
            return;
        }

        generatePolygonPath();

        // Keeping the save count lets restoreToCount pop both this save and the optional layer
        // below in a single call.
        final int canvasSnapshot = canvas.save();

        // The layer keeps the CLEAR pass in drawOutlinePath from erasing content already on the
        // canvas; it clears only this layer's pixels.
        if (getAlpha() < 1) {
            // Draw the shape with transparency on a temporary layer.
            if (canvas.getClipBounds(reuseRect)) {
                // The layer is limited to the current clip when the canvas reports a non-empty
                // clip, otherwise it spans the whole canvas.
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        drawMeasurementText(canvas, renderScale);
        // Fill is drawn before the outline so the stroke ends up on top of it.
        drawPolygonFill(canvas, filling, renderScale);
        drawPolygonOutline(canvas, paint, filling, renderScale);

        canvas.restoreToCount(canvasSnapshot);
    }

    private void drawPolygonOutline(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable Paint filling, float renderScale) {
        if (!hasBorder()) {
            return;
        }
        // Example: with renderScale 2, a path point at (10, 5) is drawn at (20, 10).
        if (renderScale != 1.0f) {
            // We need to scale the resulting path to current page scale.
            pathTransformation.setScale(renderScale, renderScale);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            drawOutlinePath(canvas, scaledPath, paint, filling);
        } else {
            drawOutlinePath(canvas, path, paint, filling);
        }
    }

    private void drawOutlinePath(
            @NonNull final Canvas canvas,
            @NonNull final Path path,
            @NonNull final Paint paint,
            @Nullable Paint filling) {
        // For a translucent filled polygon, the stroke area is first cleared out of the layer, so
        // the stroke is not blended over the fill beneath it.
        if (filling != null && points.size() > 2 && getAlpha() < 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
        }

        canvas.drawPath(path, paint);
    }

    private void drawPolygonFill(@NonNull final Canvas canvas, @Nullable final Paint filling, float renderScale) {
        // Needs at least three points, since two points enclose no area.
        if (filling != null && points.size() > 2) {
            if (renderScale != 1.0f) {
                // We need to scale the resulting path to current page scale.
                pathTransformation.setScale(renderScale, renderScale);
                DrawingUtils.transformPath(path, scaledPath, pathTransformation);
                canvas.drawPath(scaledPath, filling);
            } else {
                canvas.drawPath(path, filling);
            }
        }
    }

    private void generatePolygonPath() {
        if (hasCloudyBorderEffect()) {
            // The cloudy path is filled with WINDING, while straight edges use EVEN_ODD, so
            // overlapping regions of a self-intersecting polygon alternate between filled and
            // unfilled.
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(points, unscaledBorderEffectIntensity, path, isFinished());
            path.setFillType(Path.FillType.WINDING);
        } else {
            path.reset();

            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 0; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            // An unfinished polygon stays open, so while drawing it appears as a polyline.
            if (isFinished()) {
                path.close();
            }
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    private void drawMeasurementText(@NonNull Canvas canvas, float renderScale) {
        if (measurementDisplayText == null ||
                measurementProperties == null ||
                measurementTextPaint == null) {
            return;
        }

        // Until the polygon has three points and is finished or its progress is DONE, an empty
        // string is drawn instead of the measurement.
        if (points.size() > 2 && (isFinished() || getDrawingProgress() == DrawingProgress.DONE)) {
            drawAreaMeasurementText(measurementDisplayText, canvas, renderScale);
        } else {
            // Draw an empty text while the polygon is not finished yet.
            drawAreaMeasurementText("", canvas, renderScale);
        }
    }

    private void drawAreaMeasurementText(@NonNull String text, @NonNull Canvas canvas, float renderScale) {
        // Picks the smallest y, breaking ties by smallest x; for (5,3), (2,3) and (4,8) the result
        // is (2,3).
        PointF drawingPoint = points.get(0);
        // Get the highest point, in case of ties - get the most left one.
        for (PointF point : points) {
            if (point.y < drawingPoint.y || (point.y == drawingPoint.y && point.x < drawingPoint.x)) {
                drawingPoint = point;
            }
        }

        final float offset = offsetFromLineToDrawMeasurementText();
        final float x = drawingPoint.x;
        // The text sits above that top point by the offset.
        final float y = drawingPoint.y - offset;

        canvas.save();
        drawMeasurementTextOnPosition(canvas, renderScale, text, x, y);
        canvas.restore();
    }

    private float offsetFromLineToDrawMeasurementText() {
        // The offset is 14 plus the stroke width in PDF points, converted to unscaled view size; a
        // stroke width of 2 gives 16 PDF points.
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(14.0f + getStrokeWidth(),
                pdfPointsToPageViewTransformation, currentPageScale);
    }
}
