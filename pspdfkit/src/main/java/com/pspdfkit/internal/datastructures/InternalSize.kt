/*
 * Holds a non-negative integer width and height, with helpers to scale it, get its area and
 * convert it to the public Size type.
 */
package com.pspdfkit.internal.datastructures

import com.pspdfkit.utils.Size

internal data class InternalSize(val width: Int, val height: Int) {

    init {
        // Construction throws IllegalArgumentException if either side is negative, so scaling by a
        // negative factor also throws here.
        require(width >= 0 && height >= 0) {
            "Negative size not allowed. width was $width, height was $height."
        }
    }

    companion object {

        val Zero = InternalSize(0, 0)
    }
}

@Suppress("NOTHING_TO_INLINE")
internal inline operator fun InternalSize.times(factor: Float): InternalSize {
    // Each side is scaled and then truncated toward zero, so 5x3 times 0.5 gives 2x1.
    return InternalSize((width * factor).toInt(), (height * factor).toInt())
}

internal fun InternalSize.area(): Int = width * height

internal fun InternalSize.toSize() = Size(width, height)
