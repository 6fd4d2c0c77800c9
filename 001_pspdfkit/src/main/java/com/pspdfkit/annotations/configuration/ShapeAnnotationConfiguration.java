package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the shape tools (square, circle, line, polygon, polyline). */
public interface ShapeAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationFillColorConfiguration, AnnotationThicknessConfiguration, AnnotationBorderStyleConfiguration, AnnotationAlphaConfiguration, AnnotationPreviewConfiguration {

    interface Builder extends AnnotationColorConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationFillColorConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationThicknessConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationBorderStyleConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationAlphaConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationPreviewConfiguration.Builder<ShapeAnnotationConfiguration.Builder> {

        @NonNull
        @Override
        ShapeAnnotationConfiguration build();
    }
}
