/*
 * Declares a default outline color, the outline colors offered, and whether a custom picker is
 * available, plus matching builder setters.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.List;

/** Colors offered for an annotation's outline color. */
public interface AnnotationOutlineColorConfiguration extends AnnotationConfiguration {
    int getDefaultOutlineColor();

    @NonNull
    List<Integer> getAvailableOutlineColors();

    /**
     * Has the same signature as the color and fill color variants, so a type extending several of
     * them implements it once.
     */
    boolean customColorPickerEnabled();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultOutlineColor(int color);

        @NonNull
        T setAvailableOutlineColors(@NonNull List<Integer> colors);

        @NonNull
        T setCustomColorPickerEnabled(boolean enabled);
    }
}
