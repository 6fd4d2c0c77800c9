/*
 * Combines the color, fill, text size, font, border, alpha and preview configurations, and adds
 * two flags for how the text box grows with its text. Its builder inherits every parent builder
 * with itself as the type argument, so all setters chain.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the free text tools. */
public interface FreeTextAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationFillColorConfiguration, AnnotationTextSizeConfiguration, AnnotationFontConfiguration, AnnotationBorderStyleConfiguration, AnnotationAlphaConfiguration, AnnotationPreviewConfiguration {
    /** Whether the text box grows sideways with its text. */
    boolean isHorizontalResizingEnabled();

    /** Whether the text box grows downwards with its text. */
    boolean isVerticalResizingEnabled();

    /**
     * Using this Builder as T makes each inherited setter return it, so setters from different
     * parent builders chain in any order.
     */
    interface Builder extends AnnotationColorConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationFillColorConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationTextSizeConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationFontConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationBorderStyleConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationAlphaConfiguration.Builder<FreeTextAnnotationConfiguration.Builder>, AnnotationPreviewConfiguration.Builder<FreeTextAnnotationConfiguration.Builder> {
        @NonNull
        Builder setHorizontalResizingEnabled(boolean enabled);

        @NonNull
        Builder setVerticalResizingEnabled(boolean enabled);

        /**
         * Narrows the inherited return type so callers get a FreeTextAnnotationConfiguration
         * without a cast.
         */
        @NonNull
        @Override
        FreeTextAnnotationConfiguration build();
    }
}
