/*
 * Declares a default fill color, the fill colors offered, and whether a custom picker is
 * available, with matching builder setters.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.List;

/** Colors offered for an annotation's fill color. */
public interface AnnotationFillColorConfiguration extends AnnotationConfiguration {
    int getDefaultFillColor();

    @NonNull
    List<Integer> getAvailableFillColors();

    /**
     * Shares its name with AnnotationColorConfiguration, so a type extending both has one method
     * covering both.
     */
    boolean customColorPickerEnabled();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultFillColor(int color);

        @NonNull
        T setAvailableFillColors(@NonNull List<Integer> colors);

        @NonNull
        T setCustomColorPickerEnabled(boolean enabled);
    }
}
