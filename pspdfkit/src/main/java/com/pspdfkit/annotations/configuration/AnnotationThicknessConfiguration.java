/*
 * Declares a line thickness range and its default as floats, with builder setters for each of the
 * three values.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Line thickness range and default. */
public interface AnnotationThicknessConfiguration extends AnnotationConfiguration {
    float getDefaultThickness();

    float getMinThickness();

    float getMaxThickness();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultThickness(float thickness);

        @NonNull
        T setMaxThickness(float maxThickness);

        @NonNull
        T setMinThickness(float minThickness);
    }
}
