package com.pspdfkit.ui.rendering;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * Decides how an annotation is drawn when it is shown in an overlay view.
 */
public interface AnnotationOverlayRenderStrategy {

    enum Strategy {
        /** Drawn by the platform's own views. */
        PLATFORM_RENDERING,
        /** Drawn from the annotation's appearance stream. */
        AP_STREAM_RENDERING
    }

    @NonNull
    Strategy getOverlayRenderStrategy(@NonNull Annotation annotation);
}
