/*
 * Contract for the switches that allow resizing, resize guides, keeping the aspect ratio, dragging
 * and rotating selected annotations, plus the theme of the selection view. Each switch has a
 * getter and a setter.
 */
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration;

/**
 * Controls how selected annotations may be changed.
 */
public interface AnnotationSelectionController {
    boolean isResizeEnabled();

    void setResizeEnabled(boolean isResizeEnabled);

    boolean isResizeGuidesEnabled();

    void setResizeGuidesEnabled(boolean isResizeGuidesEnabled);

    void setKeepAspectRatioEnabled(boolean keepAspectRatio);

    /**
     * Boxed and nullable, unlike the other getters, so it can return null, a value the boolean
     * setter cannot pass in.
     */
    @Nullable
    Boolean isKeepAspectRatioEnabled();

    boolean isDraggingEnabled();

    void setDraggingEnabled(boolean isDragEnabled);

    boolean isRotationEnabled();

    void setRotationEnabled(boolean isRotationEnabled);

    @NonNull
    AnnotationSelectionViewThemeConfiguration getAnnotationSelectionViewThemeConfiguration();

    void setAnnotationSelectionViewThemeConfiguration(@NonNull AnnotationSelectionViewThemeConfiguration configuration);
}
