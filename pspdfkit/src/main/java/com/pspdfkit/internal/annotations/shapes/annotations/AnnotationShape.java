package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * Shape that can be converted to an annotation.
 */
public interface AnnotationShape extends Shape {

    /**
     * Creates a new annotation on the specified page with annotation properties found in this shape.
     *
     * @param pageIndex                index of the page where you want the annotation to be created.
     * @param pdfToViewTransformation  PDF to view transformation matrix.
     * @param currentPageScale         Page zoom scale of the renderer.
     *
     * @return Newly created annotation or null when creating the annotation is invalid.
     */
    @Nullable
    Annotation createAnnotation(int pageIndex, @NonNull Matrix pdfToViewTransformation, float currentPageScale);

    /**
     * Applies the properties from this shape to the passed annotation.
     * @param annotation Annotation to which the properties will be applied.
     * @param pdfToViewTransformation  PDF to view transformation matrix.
     * @param currentPageScale         Page zoom scale of the renderer.
     *
     * @return True if properties were modified, false otherwise.
     */
    boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, final float currentPageScale);

    /**
     * Sets the properties from the passed annotation to this shape. This will update all the points of the shape and finish it.
     * @param annotation Annotation with properties that will be set to this shape.
     * @param pdfToViewTransformation  PDF to view transformation matrix.
     * @param currentPageScale         Page zoom scale of the renderer.
     *
     * @return True if properties were modified, false otherwise.
     */
    default boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // Delegates with finishShape set to true, so the shape is finished after its points are
        // updated from the annotation.
        return setAnnotation(annotation, pdfToViewTransformation, currentPageScale, true);
    }

    /**
     * Sets the properties from the passed annotation to this shape. This will update all the points of the shape.
     * @param annotation Annotation with properties that will be set to this shape.
     * @param pdfToViewTransformation  PDF to view transformation matrix.
     * @param currentPageScale         Page zoom scale of the renderer.
     * @param finishShape Whether the shape should be finished after setting the annotation.
     *
     * @return True if properties were modified, false otherwise.
     */
    boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean finishShape);

    /**
     * @return {@code true} if this shape is a measurement.
     */
    default boolean isMeasurement() {
        // Shapes that do not support measuring keep this default, so callers can query any shape
        // without checking its type first.
        return false;
    }

    /**
     * @return The measurement text, if this shape is a measurement, {@code null} otherwise.
     */
    @Nullable
    default String getMeasurementText() {
        // Null here means the shape is not a measurement, not that the measurement text is empty.
        return null;
    }

    /**
     * Shows or hides the measurement text of this shape, if it is a measurement.
     *
     * @param showMeasurementText {@code true} if the measurement value text needs to be shown.
     *
     * @return {@code true} if this shape is a measurement, false otherwise.
     */
    default boolean showMeasurementText(boolean showMeasurementText) {
        // Returning false tells the caller that nothing was shown or hidden, because this shape
        // has no measurement text.
        return false;
    }

    /**
     * Sets the measurement properties for this shape if it supports measuring.
     * @param measurementProperties The measurement properties.
     */
    default void setMeasurementProperties(@NonNull final MeasurementProperties measurementProperties) {

    }
}
