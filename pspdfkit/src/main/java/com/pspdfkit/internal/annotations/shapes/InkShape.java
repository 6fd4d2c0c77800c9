package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.utils.PdfUtils;

import java.util.ArrayList;
import java.util.List;

/** Two-dimensional paths of an ink annotation. */
public final class InkShape extends BaseShape {

    /** Average amount of points in one curve. */
    private static final int AVERAGE_POINTS_IN_ONE_CURVE = 500;

    /**
     * The first entry is the same list object as points, so addPoint writes into the current line
     * held here.
     */
    @NonNull private final List<List<PointF>> lines = new ArrayList<>();

    private final Path scaledPath = new Path();
    private final Matrix scaleTransformation = new Matrix();

    @NonNull private List<PointF> points = new ArrayList<>(AVERAGE_POINTS_IN_ONE_CURVE);

    private final Path path = new Path();

    private boolean isDirty;

    /**
     * Creates line with default PSPDFKit properties. After constructing a line you must call setLines
     * or addPoint for it to be drawn.
     */
    public InkShape() {
        this(0, 0, 1.0f, 1.0f);
    }

    public InkShape(@ColorInt int pathColor, @ColorInt int fillColor, float pathThickness, float alpha) {
        super(pathColor, fillColor, pathThickness, alpha);
        // Registers the initial empty list so the first addPoint is drawn as part of lines.
        lines.add(points);
    }

    /** Replaces existing lines with new ones. */
    public void setLines(
            @NonNull final List<List<PointF>> elements,
            @NonNull final Matrix pdfPointsToViewTransformation,
            float currentScale,
            boolean asCubicBezier) {
        // The old current points list is detached here; both branches register a new current list.
        lines.clear();
        isDirty = true;

        path.reset();

        if (asCubicBezier) {
            lines.addAll(elements);
            // New empty collection to which the addPoint method will write the next stroke; it
            // joins lines with its first point.
            points = new ArrayList<>(AVERAGE_POINTS_IN_ONE_CURVE);

            for (final List<PointF> line : elements) {
                // Lines with fewer than two points are skipped because the interpolator throws on
                // them; single points are drawn separately in drawInner.
                if (line.size() < 2) continue;
                InkPathInterpolator.addCubicBezierToPath(path, line);
            }
        } else {
            for (List<PointF> lines : elements) {
                // We create an empty collection to which the addPoint method will write sequentially.
                points = new ArrayList<>(AVERAGE_POINTS_IN_ONE_CURVE);
                this.lines.add(points);

                for (PointF point : lines) {
                    addPoint(point, pdfPointsToViewTransformation, currentScale);
                }
            }
        }
    }

    /** Adds point to the current line of this shape. */
    @Override
    public void addPoint(
            @NonNull final PointF point, @NonNull final Matrix pdfPointsToViewTransformation, float currentScale) {
        isDirty = true;

        if (points.isEmpty()) {
            if (lines.isEmpty() || lines.get(lines.size() - 1) != points) lines.add(points);
            path.moveTo(point.x, point.y);
        } else {
            final PointF lastPoint = points.get(points.size() - 1);
            // Each curve ends at the midpoint to the new point, using the previous point as
            // control, which smooths corners; the final half segment to the last point is not
            // drawn.
            path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + point.x) / 2, (lastPoint.y + point.y) / 2);
        }

        points.add(point);
    }

    @Override
    public boolean isShapeValid() {
        // Any non-empty line makes the shape valid.
        for (final List<PointF> line : lines) {
            if (!line.isEmpty()) return true;
        }
        return false;
    }

    @Override
    protected void updatePaint(
            @NonNull final Paint paint, @Nullable final Paint fillPaint, float additionalScale) {
        super.updatePaint(paint, fillPaint, additionalScale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(null);
    }

    @Override
    protected void drawInner(
            @NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint, float renderScale) {

        // If we have fill paint, prepare a fillable rectangle
        if (fillPaint != null && getFillColor() != Color.TRANSPARENT) {
            // The fill rectangle is computed in unscaled coordinates and scaled afterwards to
            // match the path.
            final RectF ink = PdfUtils.boundingBoxFromLines(lines, paint.getStrokeWidth());

            if (renderScale != 1f) { // Only scale the rectangle, if we need to
                scaleTransformation.setScale(renderScale, renderScale);
                TransformationUtils.transformPdfRect(ink, scaleTransformation);
            }

            canvas.drawRect(ink, fillPaint);
        }

        for (final List<PointF> line : lines) {
            final int lineSize = line.size();
            // One-point lines produce no visible path segment, so they are drawn as dots with the
            // round cap.
            if (lineSize == 1) {
                final PointF pointToDraw = line.get(0);
                canvas.drawPoint(pointToDraw.x * renderScale, pointToDraw.y * renderScale, paint);
            }
        }

        if (!path.isEmpty()) {
            // At scale 1 the path is drawn directly, skipping the copy into scaledPath.
            if (renderScale == 1f) {
                canvas.drawPath(path, paint);
            } else {
                scaleTransformation.setScale(renderScale, renderScale);
                DrawingUtils.transformPath(path, scaledPath, scaleTransformation);
                canvas.drawPath(scaledPath, paint);
            }
        }
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void clearDirty() {
        isDirty = false;
    }
}
