package com.pspdfkit.annotations.configuration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.configuration.ShapeAnnotationConfigurationBuilder;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/** Configuration of the shape tools (square, circle, polygon); ink, markup and the eraser take it with fewer supported properties. */
public interface ShapeAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationFillColorConfiguration, AnnotationThicknessConfiguration, AnnotationBorderStyleConfiguration, AnnotationAlphaConfiguration, AnnotationPreviewConfiguration {

    /** A builder of the tool's configuration, whose values not set are the tool's defaults. */
    @NonNull
    static Builder builder(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        return new ShapeAnnotationConfigurationBuilder(context, annotationTool);
    }

    interface Builder extends AnnotationColorConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationFillColorConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationThicknessConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationBorderStyleConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationAlphaConfiguration.Builder<ShapeAnnotationConfiguration.Builder>, AnnotationPreviewConfiguration.Builder<ShapeAnnotationConfiguration.Builder> {

        @NonNull
        @Override
        ShapeAnnotationConfiguration build();
    }
}
