/*
 * Adds point geometry to the border-style sync for shapes built from a list of points. When an
 * annotation is applied, its PDF points are converted to unscaled view coordinates and replace the
 * shape's points, and the shape can optionally be finished. A hash of the last applied PDF point
 * list lets repeated calls skip that conversion. Adding a point by hand clears the hash, so the
 * next call re-applies the annotation's points.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.BaseLineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BaseLineAnnotationShape<ShapeDelegate extends BaseLineShape> extends BorderAnnotationShape<ShapeDelegate> {

    /**
     * Holds the hash of the PDF point list last copied into the shape. Both the initial value and
     * addPoint leave it at 0.
     */
    private int annotationPointsHashCode;

    BaseLineAnnotationShape(@NonNull ShapeDelegate delegatedShape) {
        super(delegatedShape);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // The hash is cleared before the point is added. A later setAnnotation with the same
        // annotation points then no longer matches and restores those points.
        annotationPointsHashCode = 0;
        super.addPoint(point, pdfToViewTransformation, currentPageScale);
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentZoomScale, boolean finishShape) {
        boolean isDirty = super.setAnnotation(annotation, pdfToViewTransformation, currentZoomScale, finishShape);

        // This runs after the colour, border and measurement values have been copied. The OR keeps
        // a true result from either step.
        isDirty |= setAnnotationPoints(annotation, pdfToViewTransformation, currentZoomScale, finishShape);
        return isDirty;
    }

    private boolean setAnnotationPoints(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentZoomScale, boolean finishShape) {
        List<PointF> pdfPoints = PresentationUtils.getPoints(annotation);
        final int annotationPointsHashCode = pdfPoints.hashCode();

        // Equal hashes are treated as unchanged points. Two different lists with the same hash
        // would also skip the update.
        if (this.annotationPointsHashCode == annotationPointsHashCode) {
            // The hashcode hasn't changed so we assume nothing changed.
            return false;
        }

        this.annotationPointsHashCode = annotationPointsHashCode;
        boolean isDirty = false;

        // Create a new unscaled Matrix.
        final Matrix unscaledMatrix = new Matrix(pdfToViewTransformation);
        // Dividing out the zoom gives points that do not depend on the current zoom. At a zoom of
        // 2, a PDF point that maps to view (200, 100) is stored as (100, 50). A zoom of 0 would
        // make both scale factors infinite.
        unscaledMatrix.postScale(1f / currentZoomScale, 1f / currentZoomScale);

        List<PointF> newPoints = new ArrayList<PointF>(pdfPoints.size());
        for (PointF pointF : pdfPoints) {
            PointF screenPoint = new PointF();
            TransformationUtils.convertPdfPointToViewPoint(pointF, screenPoint, unscaledMatrix);
            newPoints.add(screenPoint);
        }

        List<PointF> lineShapePoints = drawingShape.getPoints();
        // A shape with fewer than two points is always overwritten, even when the lists are equal,
        // so a partly drawn line is replaced by the annotation's points.
        if (lineShapePoints.size() < 2 || !newPoints.equals(lineShapePoints)) {
            drawingShape.setPoints(newPoints);

            if (finishShape) {
                drawingShape.finish();
            }
            isDirty = true;
        }
        return isDirty;
    }

    @NonNull
    protected List<PointF> getPointsInPdfCoordinates(@NonNull Matrix pdfToViewTransformation, final float currentPageScale) {
        // Builds a new list with one PDF point per shape point, in the same order. An empty shape
        // yields an empty list, which the polyline subclass treats as too few points.
        List<PointF> pdfPoints = new ArrayList<>(drawingShape.getPoints().size());
        for (PointF pointF : drawingShape.getPoints()) {
            pdfPoints.add(TransformationUtils.getUnscaledViewPointAsPdfPoint(pointF, pdfToViewTransformation, currentPageScale));
        }
        return pdfPoints;
    }

    public int getNumberOfPoints() {
        return drawingShape.getPoints().size();
    }

    public final void setTouching(final boolean isTouching) {
        drawingShape.setTouching(isTouching);
    }

    public final void removeLastPoint() {
        drawingShape.removeLastPoint();
    }

    public final PointF getFirstPoint() {
        // Returns null when the shape has no points.
        if (!drawingShape.getPoints().isEmpty()) {
            return drawingShape.getPoints().get(0);
        }
        return null;
    }

    public final PointF getLastPoint() {
        // With more than two points this returns the second-to-last point, so for points a, b, c
        // it returns b. With one or two points it returns the first point.
        if (drawingShape.getPoints().isEmpty()) {
            return null;
        } else if (drawingShape.getPoints().size() > 2) {
            return drawingShape.getPoints().get(drawingShape.getPoints().size() - 2);
        }
        return drawingShape.getPoints().get(0);
    }

    public List<PointF> getPoints() {
        return drawingShape.getPoints();
    }

    public final void finish() {
        drawingShape.finish();
    }

    public boolean hasProperties(@ColorInt int color, @ColorInt int fillColor, float thickness, @NonNull BorderStyle borderStyle, @NonNull BorderEffect effect,
                                 float borderEffectIntensity, @Nullable List<Integer> borderDashArray, float alpha, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        // Compares colour, fill, width, border style, border effect, intensity, dash array and
        // alpha. The lineEnds argument is not used at this level; the polyline override checks it.
        return drawingShape.getColor() == color && drawingShape.getFillColor() == fillColor && drawingShape.getStrokeWidth() == thickness &&
                drawingShape.getBorderStyle() == borderStyle && drawingShape.getBorderEffect() == effect &&
                drawingShape.getBorderEffectIntensity() == borderEffectIntensity &&
                Objects.equals(drawingShape.getDashArray(), borderDashArray) && drawingShape.getAlpha() == alpha;
    }
}
