/*
 * Holds where one page's thumbnail sits: its page index, horizontal position and size.
 */
package com.pspdfkit.internal.ui.thumbnail

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.utils.Size

@StabilityInferred(parameters = 0)
data class ThumbnailPosition(
    val pageIndex: Int,
    val thumbnailPositionX: Int,
    val thumbnailSize: Size,
)
