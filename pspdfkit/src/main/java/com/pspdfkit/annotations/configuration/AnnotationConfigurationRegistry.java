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

    /**
     * Gives the tool (every variant of it) this configuration: its pickers, and the defaults its next annotations take
     * where the user picked no other value (or always, when the configuration forces its defaults).
     */
    void put(@NonNull AnnotationTool annotationTool, @NonNull AnnotationConfiguration configuration);

    boolean isAnnotationPropertySupported(@NonNull AnnotationTool annotationTool,
                                          @NonNull AnnotationToolVariant toolVariant,
                                          @NonNull AnnotationProperty property);
}
