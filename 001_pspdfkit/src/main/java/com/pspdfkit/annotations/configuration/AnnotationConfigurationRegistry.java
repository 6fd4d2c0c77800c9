package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * The annotation configurations of a viewer, per annotation type or tool (and tool variant).
 * A lookup gives null when there is no configuration of the requested class.
 */
public interface AnnotationConfigurationRegistry {

    <T extends AnnotationConfiguration> T get(@NonNull AnnotationType annotationType, @NonNull Class<T> type);

    <T extends AnnotationConfiguration> T get(@NonNull AnnotationTool annotationTool, @NonNull Class<T> type);

    <T extends AnnotationConfiguration> T get(@NonNull AnnotationTool annotationTool,
                                              @NonNull AnnotationToolVariant toolVariant,
                                              @NonNull Class<T> type);

    boolean isAnnotationPropertySupported(@NonNull AnnotationTool annotationTool,
                                          @NonNull AnnotationToolVariant toolVariant,
                                          @NonNull AnnotationProperty property);
}
