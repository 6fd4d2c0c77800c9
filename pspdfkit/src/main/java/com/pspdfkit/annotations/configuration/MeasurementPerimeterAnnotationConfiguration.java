/*
 * Combines the color, fill, thickness, border style, line end, alpha and preview configurations,
 * and adds no members of its own. Its builder joins the matching parent builders, so one chain
 * sets every value.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the perimeter measurement tool. */
public interface MeasurementPerimeterAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationFillColorConfiguration, AnnotationThicknessConfiguration, AnnotationBorderStyleConfiguration, AnnotationLineEndsConfiguration, AnnotationAlphaConfiguration, AnnotationPreviewConfiguration {

    /**
     * Each parent builder is parameterised with this Builder, so every setter returns it and calls
     * chain.
     */
    interface Builder extends AnnotationColorConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationFillColorConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationThicknessConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationBorderStyleConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationLineEndsConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationAlphaConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>, AnnotationPreviewConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder> {

        /**
         * A covariant override that returns the perimeter-specific type instead of the plain
         * AnnotationConfiguration.
         */
        @NonNull
        @Override
        MeasurementPerimeterAnnotationConfiguration build();
    }
}
