package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/** Configuration of an annotation tool: which properties it offers and how it behaves. */
public interface AnnotationConfiguration {

    /** The properties the tool's inspector offers. */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

    /** Whether the configured defaults win over the last values the user chose. */
    boolean shouldForceDefaults();

    boolean isZIndexEditingEnabled();

    interface Builder<T> {
        @NonNull
        T setSupportedProperties(@NonNull EnumSet<AnnotationProperty> supportedProperties);

        @NonNull
        T setForceDefaults(boolean forceDefaults);

        @NonNull
        T setZIndexEditingEnabled(boolean enabled);

        @NonNull
        AnnotationConfiguration build();
    }
}
