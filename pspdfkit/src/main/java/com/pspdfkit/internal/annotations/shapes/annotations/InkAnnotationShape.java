/*
 * Shows an ink annotation's strokes in view space through an InkShape and lets the eraser cut
 * them. setAnnotation copies the annotation's lines into the shape. It maps each PDF point with
 * the page matrix divided by the zoom. It skips the work while the shape has unapplied edits, or
 * when the lines hash the same as the last ones applied. eraseAt edits the stored lines in place,
 * and getLinesInPdfCoordinates multiplies by the zoom before mapping back to PDF. Construction
 * records a start time, and each switch to DONE records an end time.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.ErasableShape;
import com.pspdfkit.internal.annotations.shapes.InkShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.helpers.EraserHelper;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotationShape extends BaseAnnotationShape<InkShape> implements ErasableShape {

    /**
     * Wall-clock milliseconds taken once, when the shape is constructed.
     */
    private final long startDrawingTime;
    /**
     * Stays 0 until drawing progress is first set to DONE, and is overwritten on every later DONE.
     */
    private long endDrawingTime;

    // Properties we need for eraser tool.
    private final Matrix identityMatrix = new Matrix();

    // Hash code of the last applied annotation lines, used to skip unchanged updates.
    private int annotationLinesHashCode;

    public InkAnnotationShape(@ColorInt final int color, @ColorInt final int fillColor, final float borderWidth, final float alpha) {
        super(new InkShape(color, fillColor, borderWidth, alpha));
        startDrawingTime = System.currentTimeMillis();
    }

    public InkAnnotationShape() {
        super(new InkShape());
        startDrawingTime = System.currentTimeMillis();
    }

    /**
     * Returns true when the stroke lines or the base annotation properties changed, which tells
     * the caller to redraw.
     */
    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float zoomScale, final boolean onDrawFinished) {
        // Lines currently being edited in the shape are not overwritten by the annotation.
        if (drawingShape.isDirty()) {
            // No redraw is requested, and the annotation's lines are not applied until the dirty
            // flag has been cleared.
            return false;
        }

        if (!(annotation instanceof InkAnnotation)) {
            throw new IllegalArgumentException("setAnnotation is implemented only for InkAnnotations.");
        }
        boolean shouldInvalidate = updateInkLines((InkAnnotation) annotation, pdfToViewMatrix, zoomScale);
        // The non-short-circuit |= makes the base update run even when the lines already changed.
        shouldInvalidate |= super.setAnnotation(annotation, pdfToViewMatrix, zoomScale, onDrawFinished);

        // Clearing the flag here lets the next setAnnotation call pass the dirty check above.
        drawingShape.clearDirty();

        return shouldInvalidate;
    }

    /**
     * Updates shape lines based on annotation. Returns true if the shape's lines were changed.
     */
    private boolean updateInkLines(@NonNull InkAnnotation annotation, @NonNull Matrix pdfToViewMatrix, float zoomScale) {
        List<List<PointF>> lines = Utilities.listOrEmpty(annotation.getLines());

        // The hash starts at 0, while an empty list hashes to 1, so even a first annotation with
        // no lines goes through the update.
        int linesHashCode = lines.hashCode();
        // Check is it the same annotation or it new / changed.
        if (annotationLinesHashCode == linesHashCode) {
            return false;
        } else {
            annotationLinesHashCode = linesHashCode;
        }

        boolean shouldInvalidate = false;

        // Lines are converted without the current zoom scale.
        Matrix viewMatrix = new Matrix(pdfToViewMatrix);
        // This keeps stored lines at zoom 1. For example, at zoom 2 a point that maps to (200,100)
        // is stored as (100,50).
        viewMatrix.postScale(1 / zoomScale, 1 / zoomScale);

        List<List<PointF>> linePoints = new ArrayList<>(lines.size());
        for (List<PointF> points : lines) {
            List<PointF> newLinePoints = new ArrayList<>(points.size());
            for (PointF point : points) {
                PointF resultPoint = new PointF();
                TransformationUtils.convertPdfPointToViewPoint(point, resultPoint, viewMatrix);
                newLinePoints.add(resultPoint);
            }
            linePoints.add(newLinePoints);
        }

        final List<List<PointF>> currentViewLines = getLines();

        // Lines are replaced only on a real change of value, which avoids needless setLines calls
        // and redraws.
        if (!currentViewLines.equals(linePoints)) {
            shouldInvalidate = true;
            drawingShape.setLines(linePoints, pdfToViewMatrix, zoomScale, true);

            // Setting DONE also stamps endDrawingTime through the override at the end of this
            // class.
            setDrawingProgress(Shape.DrawingProgress.DONE);
        }

        return shouldInvalidate;
    }

    /**
     * Ink shapes never build a new annotation here, so callers always get null.
     */
    @Nullable
    @Override
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix viewMatrix, float zoomScale) {
        return null;
    }

    /**
     * Always reports no modification, whatever annotation is passed.
     */
    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix viewMatrix, float zoomScale) {
        return false;
    }

    /**
     * The point is in the same space as the stored lines. So the result is stored back with an
     * identity matrix and scale 1, and no conversion happens.
     */
    @Override
    public boolean eraseAt(float x, float y, float eraserRadius) {
        PointF erasePoint = new PointF(x, y);
        final List<List<PointF>> oldLines = drawingShape.getLines();
        final List<List<PointF>> newLines = EraserHelper.eraseLines(oldLines, drawingShape.getStrokeWidth(), eraserRadius, erasePoint);

        // Returns true only when the erase changed at least one stroke.
        if (!oldLines.equals(newLines)) {
            drawingShape.setLines(newLines, identityMatrix, 1f, true);
            return true;
        }
        return false;
    }

    public long getStartDrawingTime() {
        return startDrawingTime;
    }

    public long getEndDrawingTime() {
        return endDrawingTime;
    }


    /**
     * Looks only at the first stroke. It returns null when there are no strokes or that stroke is
     * empty, even if later strokes have points.
     */
    @Nullable
    public PointF getFirstPoint() {
        final List<List<PointF>> lines = drawingShape.getLines();
        if (lines.isEmpty()) {
            return null;
        }

        final List<PointF> pointsInLine = lines.get(0);
        if (pointsInLine.isEmpty()) {
            return null;
        }

        return pointsInLine.get(0);
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return drawingShape.getLines();
    }

    /**
     * Undoes the zoom-1 storage: a stored (100,50) at zoom 2 becomes (200,100) before the
     * view-to-PDF conversion.
     */
    @NonNull
    public List<List<PointF>> getLinesInPdfCoordinates(@NonNull Matrix pdfToViewMatrix, float zoomScale) {
        final List<List<PointF>> shapeLines = drawingShape.getLines();

        List<List<PointF>> lines = new ArrayList<>(shapeLines.size());
        for (List<PointF> points : shapeLines) {
            List<PointF> transformedPoints = new ArrayList<>();
            for (PointF point : points) {
                transformedPoints.add(new PointF(point.x * zoomScale, point.y * zoomScale));
            }
            TransformationUtils.convertViewPointsToPdfPoints(transformedPoints, pdfToViewMatrix);
            lines.add(transformedPoints);
        }
        return lines;
    }

    public int getColor() {
        return drawingShape.getColor();
    }

    public int getFillColor() {
        return drawingShape.getFillColor();
    }

    public float getBorderWidth() {
        return drawingShape.getStrokeWidth();
    }

    public float getAlpha() {
        return drawingShape.getAlpha();
    }

    public boolean isDirty() {
        return drawingShape.isDirty();
    }

    /**
     * Calling this with DONE more than once moves endDrawingTime forward each time.
     */
    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress drawingProgress) {
        super.setDrawingProgress(drawingProgress);

        if (drawingProgress == Shape.DrawingProgress.DONE) {
            endDrawingTime = System.currentTimeMillis();
        }
    }
}
