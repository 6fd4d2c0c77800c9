/*
 * Creates and updates a LineAnnotation from the shape's first two points, converted to PDF
 * coordinates. Until the shape has at least two points, createAnnotation returns null and
 * applyToAnnotation returns false. Subclasses can return a different LineAnnotation subtype
 * through createLineAnnotation.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.LineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;
import java.util.Objects;

/**
 * LineAnnotationShape builds LineAnnotation from the first two points of its shape.
 */
public class LineAnnotationShape extends BasePolylineAnnotationShape<LineShape> {

    public LineAnnotationShape() {
        super(new LineShape());
    }

    public LineAnnotationShape(@ColorInt int color,
                               @ColorInt int fillColor,
                               float borderWidth,
                               float alpha,
                               @NonNull BorderStylePreset borderStylePreset,
                               @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(new LineShape(color, fillColor, borderWidth, alpha, borderStylePreset, lineEnds));
    }

    public LineAnnotationShape(@NonNull LineShape shape) {
        super(shape);
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix viewMatrix, float zoomScale) {
        // create annotation from the first two points
        PointF start = getStartInPdfCoordinates(viewMatrix, zoomScale);
        PointF end = getEndInPdfCoordinates(viewMatrix, zoomScale);

        // Both are null together whenever the shape has fewer than two points.
        if (start == null || end == null) {
            return null;
        }

        // Overridable hook, so a subclass can supply its own annotation type for the same
        // endpoints.
        LineAnnotation annotation = createLineAnnotation(pageIndex, start, end);
        updateAnnotationProperties(annotation);
        return annotation;
    }

    protected LineAnnotation createLineAnnotation(int pageIndex, PointF start, PointF end) {
        return new LineAnnotation(pageIndex, start, end);
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix viewMatrix, float zoomScale) {
        if (!(annotation instanceof LineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a LineAnnotation to this shape.");
        }

        boolean modified = false;

        PointF start = getStartInPdfCoordinates(viewMatrix, zoomScale);
        PointF end = getEndInPdfCoordinates(viewMatrix, zoomScale);
        if (start == null || end == null) {
            return false;
        }

        LineAnnotation lineAnnotation = (LineAnnotation) annotation;

        Pair<PointF, PointF> annotationPoints = lineAnnotation.getPoints();

        // PointF values are compared by coordinates, so an unchanged line leaves the annotation
        // untouched and reports false.
        if (!Objects.equals(annotationPoints.first, start) ||
                !Objects.equals(annotationPoints.second, end)) {
            lineAnnotation.setPoints(start, end);
            modified = true;
        }

        // Style properties are checked even when the points did not change.
        modified |= updateAnnotationProperties(annotation);

        return modified;
    }

    @Nullable
    private PointF getStartInPdfCoordinates(@NonNull Matrix viewMatrix, float zoomScale) {
        // Each getter converts the full point list again. Points after the second are ignored.
        final List<PointF> points = getPointsInPdfCoordinates(viewMatrix, zoomScale);
        return points.size() < 2 ? null : points.get(0);
    }

    @Nullable
    private PointF getEndInPdfCoordinates(@NonNull Matrix viewMatrix, float zoomScale) {
        final List<PointF> points = getPointsInPdfCoordinates(viewMatrix, zoomScale);
        return points.size() < 2 ? null : points.get(1);
    }

}
