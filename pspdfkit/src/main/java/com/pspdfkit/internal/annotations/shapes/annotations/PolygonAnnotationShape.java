/*
 * Builds or updates a PolygonAnnotation from every point of its PolygonShape, converted to PDF
 * coordinates. Both paths need at least two points. With fewer, createAnnotation returns null and
 * applyToAnnotation returns false without touching the annotation. Style properties are pushed
 * after the points in both cases.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolygonShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public class PolygonAnnotationShape extends BaseLineAnnotationShape<PolygonShape> {

    public PolygonAnnotationShape() {
        super(new PolygonShape());
    }

    public PolygonAnnotationShape(@ColorInt int color,
                                  @ColorInt int fillColor,
                                  float borderWidth,
                                  float alpha,
                                  @NonNull BorderStylePreset borderStylePreset) {
        super(new PolygonShape(color, fillColor, borderWidth, alpha, borderStylePreset));
    }

    public PolygonAnnotationShape(@NonNull PolygonShape shape) {
        super(shape);
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix viewMatrix, float zoomScale) {
        final List<PointF> points = getPointsInPdfCoordinates(viewMatrix, zoomScale);

        // A single point or an empty shape cannot form a polygon annotation.
        if (points.size() < 2) {
            return null;
        }

        PolygonAnnotation annotation = new PolygonAnnotation(pageIndex, points);
        updateAnnotationProperties(annotation);

        return annotation;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix viewMatrix, float zoomScale) {
        // Any other annotation type is rejected with an exception, not ignored.
        if (!(annotation instanceof PolygonAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolygonAnnotation to this shape.");
        }

        boolean modified = false;
        final List<PointF> points = getPointsInPdfCoordinates(viewMatrix, zoomScale);

        if (points.size() < 2) {
            return false;
        }

        final PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;

        // Points are set only when the list differs by value, so repeated applies with unchanged
        // geometry report no change.
        if (!polygonAnnotation.getPoints().equals(points)) {
            polygonAnnotation.setPoints(points);
            modified = true;
        }

        modified |= updateAnnotationProperties(annotation);

        return modified;
    }
}
