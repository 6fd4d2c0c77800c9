package com.pspdfkit.internal.model

import android.graphics.RectF

/**
 * A rectangle in PDF coordinates, where y grows upwards: [top] is the larger y and [bottom] the
 * smaller one.
 */
class PdfRect(left: Float, top: Float, right: Float, bottom: Float) : RectF(left, top, right, bottom) {
    constructor() : this(0f, 0f, 0f, 0f)
}
