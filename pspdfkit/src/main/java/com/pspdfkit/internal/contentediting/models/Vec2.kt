package com.pspdfkit.internal.contentediting.models

import android.graphics.PointF
import kotlinx.serialization.Serializable

/**
 * A point or an extent in page units, with y growing downwards from the top of the page.
 */
@Serializable
class Vec2(val x: Float, val y: Float) {
    val asPointF: PointF
        get() = PointF(x, y)
}
