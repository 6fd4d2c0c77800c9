package com.pspdfkit.internal.rendering.options

import android.graphics.Point
import android.util.Size

/**
 * Options for rendering region.
 *
 * @property offset Offset point of the subregion render request.
 * @property fullPageSize Full page size.
 */
data class RegionRenderOptions(
    val offset: Point = Point(0, 0),
    val fullPageSize: Size = Size(0, 0),
)
