/*
 * Combines the color, fill color, outline color and overlay text configurations, so one builder
 * sets colors and overlay text together.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the redaction tool. */
public interface RedactionAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationFillColorConfiguration, AnnotationOutlineColorConfiguration, AnnotationOverlayTextConfiguration {

    /**
     * Each parent builder takes this Builder as T, so every setter returns it and calls chain.
     */
    interface Builder extends AnnotationColorConfiguration.Builder<RedactionAnnotationConfiguration.Builder>, AnnotationFillColorConfiguration.Builder<RedactionAnnotationConfiguration.Builder>, AnnotationOutlineColorConfiguration.Builder<RedactionAnnotationConfiguration.Builder>, AnnotationOverlayTextConfiguration.Builder<RedactionAnnotationConfiguration.Builder> {

        /**
         * Narrows the return type to the redaction configuration.
         */
        @NonNull
        @Override
        RedactionAnnotationConfiguration build();
    }
}
