/*
 * Declares a default color, the list of colors offered, and whether a custom color picker is
 * available, plus builder setters for all three.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.List;

/** Colors offered for an annotation's (stroke or text) color. */
public interface AnnotationColorConfiguration extends AnnotationConfiguration {
    /**
     * Colors are plain ints; this interface does not fix their encoding.
     */
    int getDefaultColor();

    @NonNull
    List<Integer> getAvailableColors();

    boolean customColorPickerEnabled();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultColor(int color);

        @NonNull
        T setAvailableColors(@NonNull List<Integer> colors);

        @NonNull
        T setCustomColorPickerEnabled(boolean enabled);
    }
}
