/*
 * Extends the colour and width sync with border style, border effect, effect intensity and dash
 * array, plus measurement data when the drawing shape carries measurement properties. Writing to
 * an annotation sets its measurement precision, scale and contents from the shape. Reading from an
 * annotation rebuilds the shape's measurement properties from the annotation's scale and precision
 * plus the document's secondary unit, and takes the annotation's contents as the shape's value
 * text. Shapes without measurement properties skip every measurement step in both directions.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit;
import com.pspdfkit.internal.annotations.shapes.BorderShape;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.Utilities;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

import java.util.Objects;

class BorderAnnotationShape<DrawingShape extends BorderShape> extends BaseAnnotationShape<DrawingShape> {

    BorderAnnotationShape(@NonNull final DrawingShape delegatedShape) {
        super(delegatedShape);
    }

    @Nullable
    private SecondaryMeasurementUnit previousSecondaryUnit = null;

    @Override
    protected boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean isDirty = super.updateAnnotationProperties(annotation);
        if (drawingShape.getBorderStyle() != annotation.getBorderStyle()) {
            annotation.setBorderStyle(drawingShape.getBorderStyle());
            isDirty = true;
        }
        if (drawingShape.getBorderEffect() != annotation.getBorderEffect()) {
            annotation.setBorderEffect(drawingShape.getBorderEffect());
            isDirty = true;
        }
        if (drawingShape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity()) {
            annotation.setBorderEffectIntensity(drawingShape.getBorderEffectIntensity());
            isDirty = true;
        }
        if (!Objects.equals(drawingShape.getDashArray(), annotation.getBorderDashArray())) {
            // The annotation receives the result of Utilities.copyOrNull rather than the shape's
            // own list reference.
            annotation.setBorderDashArray(Utilities.copyOrNull(drawingShape.getDashArray()));
            isDirty = true;
        }


        final @Nullable MeasurementProperties measurementProperties = drawingShape.getMeasurementProperties();
        if (measurementProperties == null) {
            // Non-measurement shapes stop here and return only the border result.
            return isDirty;
        }

        // When the annotation has no string under key 1001, the default measurement text
        // properties are applied and the annotation counts as modified.
        if (annotation.getInternal().getProperties().getString(1001) == null) {
            PresentationUtils.setDefaultMeasurementTextProperties(annotation);
            isDirty = true;
        }

        if (!measurementProperties.getPrecision().equals(annotation.getInternal().getMeasurementPrecision())) {
            annotation.getInternal().setMeasurementPrecision(measurementProperties.getPrecision());
            isDirty = true;
        }
        if (!measurementProperties.getScale().equals(annotation.getInternal().getMeasurementScale())) {
            annotation.getInternal().setMeasurementScale(measurementProperties.getScale());
            isDirty = true;
        }
        // The annotation's contents are set to the shape's measurement value text, so the measured
        // text is stored in the annotation.
        if (!Objects.equals(annotation.getContents(), drawingShape.getMeasurementValueText())) {
            annotation.setContents(drawingShape.getMeasurementValueText());
            isDirty = true;
        }

        return isDirty;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean finishShape) {
        boolean isDirty = super.setAnnotation(annotation, pdfToViewTransformation, currentPageScale, finishShape);
        if (drawingShape.getBorderStyle() != annotation.getBorderStyle()) {
            drawingShape.setBorderStyle(annotation.getBorderStyle());
            isDirty = true;
        }
        if (drawingShape.getBorderEffect() != annotation.getBorderEffect()) {
            drawingShape.setBorderEffect(annotation.getBorderEffect());
            isDirty = true;
        }
        if (drawingShape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity()) {
            drawingShape.setBorderEffectIntensity(annotation.getBorderEffectIntensity());
            isDirty = true;
        }
        if (!Objects.equals(drawingShape.getDashArray(), annotation.getBorderDashArray())) {
            drawingShape.setDashArray(annotation.getBorderDashArray());
            isDirty = true;
        }
        // Measurement values are read last, after the border values.
        isDirty |= setMeasurementAnnotation(annotation);
        return isDirty;
    }

    private boolean setMeasurementAnnotation(@NonNull Annotation annotation) {
        final @Nullable MeasurementProperties measurementProperties = drawingShape.getMeasurementProperties();
        // Without measurement properties the annotation's measurement data is ignored, so this
        // call never turns a plain shape into a measurement.
        if (measurementProperties == null) {
            return false;
        }

        boolean isDirty = false;
        MeasurementPrecision precision = annotation.getInternal().getMeasurementPrecision();
        Scale scale = annotation.getInternal().getMeasurementScale();
        InternalPdfDocument internalDocument = annotation.getInternal().getInternalDocument();
        // A missing internal document yields a null secondary unit.
        SecondaryMeasurementUnit secondaryMeasurementUnit = internalDocument != null ? internalDocument.getSecondaryMeasurementUnit() : null;
        // The properties are rebuilt only when precision, scale or secondary unit differ and the
        // annotation has both a scale and a precision; if either is null, the shape keeps its
        // current properties. For example, if scale and precision match but the document's
        // secondary unit changes from null to a value, the third check alone triggers a rebuild.
        if ((!measurementProperties.getPrecision().equals(precision)
                || !measurementProperties.getScale().equals(scale)
                || !Objects.equals(secondaryMeasurementUnit, previousSecondaryUnit))
                && scale != null && precision != null) {
            // The unit is recorded before rebuilding, so the next call compares against the unit
            // now in use.
            previousSecondaryUnit = secondaryMeasurementUnit;

            // The mode is kept from the shape. Only the scale, the precision and the secondary
            // unit come from the annotation and its document.
            drawingShape.setMeasurementProperties(new MeasurementProperties(scale, precision, measurementProperties.getMode(), secondaryMeasurementUnit));
            isDirty = true;
        }

        final @Nullable String measurementValueText = annotation.getContents();
        // Null contents leave the shape's value text as it is instead of clearing it.
        if (measurementValueText != null && !Objects.equals(drawingShape.getMeasurementValueText(), measurementValueText)) {
            drawingShape.setMeasurementValueText(measurementValueText);
            isDirty = true;
        }

        return isDirty;
    }
}
