/*
 * Function object that shifts a rectangle by one fixed offset, usable wherever an (Annotation,
 * RectF) callback is expected.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.DrawingUtils

/** Offsets each [RectF] by [offsetRect]. */
internal class RectOffsetter(private val offsetRect: RectF) : (Annotation, RectF) -> Unit {
    /**
     * The annotation argument is unused, so every annotation gets the same offset.
     */
    override fun invoke(annotation: Annotation, outRect: RectF) {
        DrawingUtils.offsetRectBy(outRect, offsetRect)
    }
}
