/*
 * Declares an opacity range with a default value, and a builder that sets each of them.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Opacity range and default. */
public interface AnnotationAlphaConfiguration extends AnnotationConfiguration {
    float getDefaultAlpha();

    float getMinAlpha();

    float getMaxAlpha();

    /**
     * Every setter returns T, the concrete builder, so calls from several configuration builders
     * chain together.
     */
    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultAlpha(float alpha);

        @NonNull
        T setMaxAlpha(float maxAlpha);

        @NonNull
        T setMinAlpha(float minAlpha);
    }
}
