package com.pspdfkit.utils

import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.positionCallOutPoints

/**
 * Helpers for sizing free text annotations and placing their call-out lines.
 */
object FreeTextAnnotationUtils {

    /** How a side of the text box follows its text. */
    enum class ScaleMode {
        /** The side keeps its size. */
        FIXED,
        /** The side grows to fit the text but never shrinks. */
        EXPAND,
        /** The side takes the size of the text. */
        SCALE
    }

    /** Recomputes the call-out points of a call-out free text annotation from its current points. */
    @JvmStatic
    fun placeCallOutPoints(annotation: FreeTextAnnotation) {
        annotation.positionCallOutPoints()
    }
}
