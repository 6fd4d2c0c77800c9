@file:JvmName("LowResSubviewHelpers")

package com.pspdfkit.internal.views.page.subview

import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.datastructures.area
import com.pspdfkit.internal.datastructures.times
import kotlin.math.sqrt

/**
 * Calculates the size of the bitmap to render given the size of the page view on screen,
 * and the maximum pixel area constraint.
 *
 * @param pageViewSize The size of the page as it appears on screen, in pixels, and already zoomed
 * at the appropriate level.
 * @return the size the bitmap has to be rendered in. Returns [InternalSize.zero] if either the [maximumPixelCount]
 * is 0, or the view size contains a side that is 0
 */
internal fun calculateLowResBitmapSize(
    pageViewSize: InternalSize,
    maximumPixelCount: Int
): InternalSize {
    // A zero side gives zero area, so both zero cases return the empty size.
    if (pageViewSize.area() == 0 || maximumPixelCount == 0) {
        return InternalSize.Zero
    }
    val nativePixelCount = pageViewSize.width * pageViewSize.height
    // Pages already within budget keep their size and are never scaled up.
    if (nativePixelCount <= maximumPixelCount) {
        return pageViewSize
    }
    // Scaling both sides by sqrt(max/native) scales the area by max/native. With 2000x1000 and a
    // budget of 500000, the factor is 0.5 and the result is 1000x500.
    val scaleDownFactor = sqrt(maximumPixelCount / nativePixelCount.toFloat())
    // Both sides are scaled down by the same factor, so the aspect ratio is preserved.
    return pageViewSize * scaleDownFactor
}
