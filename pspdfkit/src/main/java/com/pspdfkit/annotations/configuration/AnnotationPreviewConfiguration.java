package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Whether the inspector shows a preview of the annotation. */
public interface AnnotationPreviewConfiguration extends AnnotationConfiguration {
    boolean isPreviewEnabled();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setPreviewEnabled(boolean enabled);
    }
}
