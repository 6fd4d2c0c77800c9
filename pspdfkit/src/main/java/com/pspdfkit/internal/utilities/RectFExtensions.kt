package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.PdfRect

/**
 * No flip or sort is applied, so the PdfRect keeps whatever orientation this rectangle already
 * has.
 */
internal fun RectF.toPdfRect(): PdfRect {
    return PdfRect(left, top, right, bottom)
}

// Flips PDF coordinates (top > bottom) to Android coordinates (top < bottom).
internal fun RectF.flipVertical() {
    // Swaps in place; calling it twice restores the original rectangle.
    val temp = top
    top = bottom
    bottom = temp
}

// Sorts the rectangle and then ensures top >= bottom, as in PDF coordinates.
internal fun RectF.sortPdfRect() {
    // sort() leaves top <= bottom, so for any nonzero height the flip below always runs.
    sort()
    if (top < bottom) {
        flipVertical()
    }
}

internal val RectF.center: PointF
    /**
     * Returns the center point of a RectF.
     * @return A PointF with [x, y] being the coordinates of the center point.
     */
    get() = PointF((left + right) / 2, (top + bottom) / 2)
