/*
 * Declares a text size range and its default as floats, with builder setters for the default, the
 * maximum and the minimum.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Text size range and default. */
public interface AnnotationTextSizeConfiguration extends AnnotationConfiguration {
    float getDefaultTextSize();

    float getMinTextSize();

    float getMaxTextSize();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultTextSize(float textSize);

        @NonNull
        T setMaxTextSize(float maxTextSize);

        @NonNull
        T setMinTextSize(float minTextSize);
    }
}
