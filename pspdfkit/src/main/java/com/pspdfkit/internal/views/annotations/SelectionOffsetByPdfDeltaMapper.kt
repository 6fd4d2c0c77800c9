package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.flipVertical
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/**
 * Writes each annotation's selection rect back from its original box, so repeated invocations
 * don't compound earlier offsets.
 */
internal class SelectionOffsetByPdfDeltaMapper(
    private val mode: EditMode,
    private val selection: AnnotationSelection,
    private val touchedScaleHandle: ScaleHandle
) : (Annotation, RectF) -> Unit {

    /**
     * Leaves outRect untouched when the edit mode has no original box for this annotation.
     */
    override fun invoke(annotation: Annotation, outRect: RectF) {
        // Rebuild the rect from the original bounding box kept by the edit mode, mapped with
        // the same transformation matrix that the AnnotationSelection uses.
        val originalBoundingBox = mode.getOriginalBoundingBox(annotation) ?: return

        // The previous contents of outRect are overwritten, never added to.
        selection.transformationMatrix.mapRect(outRect, originalBoundingBox)

        // Flip it into the Android space.
        outRect.flipVertical()

        // Enforce the annotation's minimum size, if it has one.
        val minSize = mode.getMinSize(annotation)
        // Clamping uses the touched handle so the side being dragged moves, not the opposite
        // anchor.
        if (minSize != null) {
            selection.ensureAtLeastMinimumSize(outRect, minSize, touchedScaleHandle)
        }
    }
}
