package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.EdgeInsets

/**
 * Rotate the edge insets according to the document and annotation rotation.
 *
 * Values originate in PDF page coordinate system and should be rotated to screen coordinate
 * system possibly taking the annotation rotation into account.
 */
internal fun EdgeInsets.rotateEdgeInsets(pageRotation: Int, annotationRotation: Int): EdgeInsets {
    // Adding 360 keeps the sum non-negative for rotations down to -360, so -90 maps to 270. Any
    // sum not on a 90-degree step falls to the else branch.
    return when ((pageRotation + annotationRotation + 360) % 360) {
        // The constructor order is assumed to be (left, top, right, bottom). A 90 degree turn
        // gives each side the value of its neighbour, so the new left takes the old right, and so
        // on.
        90 -> EdgeInsets(right, top, left, bottom)
        180 -> EdgeInsets(bottom, right, top, left)
        270 -> EdgeInsets(left, bottom, right, top)
        else -> this
    }
}
