/*
 * Wraps a drawing shape and keeps its style in step with an annotation in both directions.
 * updateAnnotationProperties copies colour, fill colour, alpha and stroke width from the shape
 * onto an annotation, and setAnnotation copies the same values from an annotation back onto the
 * shape. Each direction returns true only when at least one value differed and was written.
 * Drawing, point input, drawing progress, validity, hiding and measurement calls are passed to the
 * wrapped shape, so this object holds no state besides that reference.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.BaseShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * Base class for all the annotation shapes.
 * Provides a proxy for a drawing shape, it can apply an annotation instance to any shape
 * or update a shape from an annotation.
 *
 * @param <DrawingShape> Drawing shape implementation that handles all the drawing logic.
 */
class BaseAnnotationShape<DrawingShape extends BaseShape> implements AnnotationShape {

    /**
     * Every method in this class reads or writes this one shape. Subclasses narrow its type
     * through the type parameter so they can reach the border, line and polyline setters.
     */
    @NonNull
    protected final DrawingShape drawingShape;

    BaseAnnotationShape(@NonNull DrawingShape delegatedDrawingShape) {
        this.drawingShape = delegatedDrawingShape;
    }

    @Override
    @Nullable
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // Returns null here, which by the interface contract means no annotation is created. The
        // polyline base class overrides this to build a PolylineAnnotation.
        return null;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, final float currentPageScale) {
        // Only the shape's style is pushed at this level and point geometry is left alone, so the
        // transformation and scale arguments are unused here.
        return updateAnnotationProperties(annotation);
    }

    /**
     * Each value is compared before it is written, so an unchanged annotation is not touched and
     * the result tells callers whether anything was modified. Subclasses call this first and OR in
     * their own checks.
     */
    protected boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean isDirty = false;
        if (drawingShape.getColor() != annotation.getColor()) {
            annotation.setColor(drawingShape.getColor());
            isDirty = true;
        }
        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            annotation.setFillColor(drawingShape.getFillColor());
            isDirty = true;
        }
        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            annotation.setAlpha(drawingShape.getAlpha());
            isDirty = true;
        }
        if (drawingShape.getStrokeWidth() != annotation.getBorderWidth()) {
            annotation.setBorderWidth(drawingShape.getStrokeWidth());
            isDirty = true;
        }
        return isDirty;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean finishShape) {
        // Works as the mirror of updateAnnotationProperties: the annotation is the source and the
        // drawing shape is the target.
        boolean isDirty = false;

        //noinspection deprecation
        if (drawingShape.getColor() != annotation.getColor()) {
            //noinspection deprecation
            drawingShape.setColor(annotation.getColor());
            isDirty = true;
        }

        //noinspection deprecation
        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            //noinspection deprecation
            drawingShape.setFillColor(annotation.getFillColor());
            isDirty = true;
        }

        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            drawingShape.setAlpha(annotation.getAlpha());
            isDirty = true;
        }

        // The width goes through getBorderWidth, so ink annotations supply their line width
        // instead of a border width.
        if (drawingShape.getStrokeWidth() != getBorderWidth(annotation)) {
            drawingShape.setStrokeWidth(getBorderWidth(annotation));
            isDirty = true;
        }
        return isDirty;
    }

    private float getBorderWidth(@NonNull Annotation annotation) {
        // The type check guards the cast. An annotation of type INK is expected to be an
        // InkAnnotation instance.
        if (annotation.getType() == AnnotationType.INK) {
            return ((InkAnnotation) annotation).getLineWidth();
        }
        return annotation.getBorderWidth();
    }

    @Override
    public final boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // This method is final, so every call to the three-argument form ends in the concrete
        // subclass's four-argument override, with finishShape set to true.
        return setAnnotation(annotation, pdfToViewTransformation, currentPageScale, true);
    }

    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint) {
        drawingShape.draw(canvas, paint, fillPaint);
    }

    @Override
    public final void drawUnscaled(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint) {
        drawingShape.drawUnscaled(canvas, paint, fillPaint);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        drawingShape.addPoint(point, pdfToViewTransformation, currentPageScale);
    }

    @Override
    @NonNull
    public final Shape.DrawingProgress getDrawingProgress() {
        return drawingShape.getDrawingProgress();
    }

    @Override
    public void setDrawingProgress(@NonNull final DrawingProgress drawingProgress) {
        drawingShape.setDrawingProgress(drawingProgress);
    }

    @Nullable
    @Override
    public String getMeasurementText() {
        return drawingShape.getMeasurementValueText();
    }

    @Override
    public boolean isMeasurement() {
        // A shape counts as a measurement exactly when it carries measurement properties, so
        // setMeasurementProperties is what turns this on.
        return drawingShape.getMeasurementProperties() != null;
    }

    @Override
    public boolean showMeasurementText(final boolean showMeasurementText) {
        return drawingShape.showMeasurementText(showMeasurementText);
    }

    @Override
    public void setMeasurementProperties(@NonNull final MeasurementProperties measurementProperties) {
        drawingShape.setMeasurementProperties(measurementProperties);
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfToViewTransformation) {
        return drawingShape.setCurrentPageScaleAndMatrix(currentPageScale, pdfToViewTransformation);
    }

    @Override
    public boolean isShapeValid() {
        return drawingShape.isShapeValid();
    }

    @Override
    public void hide() {
        drawingShape.hide();
    }
}
