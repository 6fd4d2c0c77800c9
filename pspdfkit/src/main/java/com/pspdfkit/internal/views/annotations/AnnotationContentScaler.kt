package com.pspdfkit.internal.views.annotations

import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect

/**
 * Scalers of AnnotationContent need to implement this interface.
 */
internal interface AnnotationContentScaler {
    /**
     * @return False if current scaling operation should be prevented. True otherwise.
     */
    fun isContentScalingAvailable(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        event: MotionEvent?
    ): Boolean

    /**
     * Receives the bounding boxes before and after the change so the content can be scaled by
     * their ratio, applied to the given annotation.
     */
    fun scale(annotation: Annotation, oldBoundingBox: PdfRect, newBoundingBox: PdfRect)
}
