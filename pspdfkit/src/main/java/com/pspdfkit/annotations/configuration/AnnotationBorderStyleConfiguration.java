/*
 * Declares the border styles an annotation tool offers and the one it starts with, plus builder
 * setters for both.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/** Border styles offered, and the default one. */
public interface AnnotationBorderStyleConfiguration extends AnnotationConfiguration {
    @NonNull
    BorderStylePreset getDefaultBorderStylePreset();

    @NonNull
    List<BorderStylePreset> getBorderStylePresets();

    /**
     * Setters return the concrete builder type T so they can be chained with the setters of the
     * other configuration builders.
     */
    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultBorderStylePreset(@NonNull BorderStylePreset preset);

        @NonNull
        T setBorderStylePresets(@NonNull List<BorderStylePreset> presets);
    }
}
