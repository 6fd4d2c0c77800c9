/*
 * Turns a polyline drawing shape into a PolylineAnnotation and keeps the two in sync, including
 * the line-end styles. Both creation and updates first convert the shape's points to PDF
 * coordinates and give up when fewer than two points result. Otherwise the points are compared and
 * written before the shared style values. Reading from an annotation copies its line ends onto the
 * shape after the inherited style and point sync.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.List;
import java.util.Objects;

/**
 * A base class for polyline based annotation shapes.
 */
abstract class BasePolylineAnnotationShape<ShapeDelegate extends PolylineShape> extends BaseLineAnnotationShape<ShapeDelegate> {

    protected BasePolylineAnnotationShape(@NonNull final ShapeDelegate shapeDelegate) {
        super(shapeDelegate);
    }

    @Override
    @Nullable
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // Fewer than two points cannot form a polyline, so no annotation is made and null is
        // returned.
        final List<PointF> pdfPoints = getPointsInPdfCoordinates(pdfToViewTransformation, currentPageScale);
        if (pdfPoints.size() < 2) {
            return null;
        }
        PolylineAnnotation polylineAnnotation = new PolylineAnnotation(pageIndex, pdfPoints);
        // The new annotation starts with this shape's style and line ends, and for a measurement
        // shape its measurement values.
        updateAnnotationProperties(polylineAnnotation);
        return polylineAnnotation;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, final float currentPageScale) {
        // The type check comes before the point count, so a wrong annotation type throws even when
        // the shape is empty.
        if (!(annotation instanceof PolylineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolylineAnnotation to this shape.");
        }
        boolean isDirty = false;

        final List<PointF> pdfPoints = getPointsInPdfCoordinates(pdfToViewTransformation, currentPageScale);
        // This returns before any style values are written, so a shape with too few points leaves
        // the annotation entirely unchanged.
        if (pdfPoints.size() < 2) {
            return false;
        }

        PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;

        // Points are written only when they differ, so unchanged geometry does not mark the
        // annotation dirty.
        if (!polylineAnnotation.getPoints().equals(pdfPoints)) {
            polylineAnnotation.setPoints(pdfPoints);
            isDirty = true;
        }

        isDirty |= updateAnnotationProperties(annotation);
        return isDirty;
    }

    @Override
    protected boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean isDirty = super.updateAnnotationProperties(annotation);

        final Pair<LineEndType, LineEndType> currentAnnotationLineEnds = PresentationUtils.getLineEnds(annotation);
        final Pair<LineEndType, LineEndType> shapeLineEnds = drawingShape.getLineEnds();

        if (!Objects.equals(currentAnnotationLineEnds, shapeLineEnds)) {
            // A missing end on either side of the shape's pair is written as NONE. The dirty flag
            // takes whatever setLineEnds reports instead of assuming a change.
            isDirty |= PresentationUtils.setLineEnds(annotation,
                    shapeLineEnds.first != null ? shapeLineEnds.first : LineEndType.NONE,
                    shapeLineEnds.second != null ? shapeLineEnds.second : LineEndType.NONE);
        }
        return isDirty;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation lineAnnotation, @NonNull Matrix pdfToViewTransformation, float currentZoomScale, boolean finishShape) {
        boolean isDirty = super.setAnnotation(lineAnnotation, pdfToViewTransformation, currentZoomScale, finishShape);

        final Pair<LineEndType, LineEndType> currentAnnotationLineEnds = PresentationUtils.getLineEnds(lineAnnotation);
        final Pair<LineEndType, LineEndType> shapeLineEnds = drawingShape.getLineEnds();

        // A null pair from the annotation never clears the shape's line ends; they stay as they
        // are.
        if (!Objects.equals(currentAnnotationLineEnds, shapeLineEnds) && currentAnnotationLineEnds != null) {
            drawingShape.setLineEnds(currentAnnotationLineEnds);
            isDirty = true;
        }
        return isDirty;
    }

    @Override
    public boolean hasProperties(int color, int fillColor, float thickness, @NonNull BorderStyle borderStyle, @NonNull BorderEffect effect, float borderEffectIntensity,
                                 @Nullable List<Integer> borderDashArray, float alpha, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        // Adds the line-end pair to the inherited checks. The pairs are compared by equality, so
        // two null pairs also match.
        return super.hasProperties(color, fillColor, thickness, borderStyle, effect, borderEffectIntensity, borderDashArray, alpha, lineEnds) &&
                Objects.equals(drawingShape.getLineEnds(), lineEnds);
    }
}
