package com.pspdfkit.internal.document.processor

import android.graphics.PointF

internal object DocumentComparisonDialogImplFinishPointSelectionTransformationMatrix1 :
    (PointF) -> CharSequence {
    /**
     * Formats a selected point as its default string form.
     */
    override fun invoke(point: PointF): CharSequence = point.toString()
}
