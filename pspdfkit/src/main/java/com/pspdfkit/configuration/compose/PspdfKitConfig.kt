package com.pspdfkit.configuration.compose

import com.pspdfkit.configuration.activity.ThumbnailBarMode
import com.pspdfkit.configuration.page.PageScrollDirection

/**
 * It is used to hold the PSPDFKit configuration provided by user.
 *
 * @param scrollDirection Determines how pages should flow on the screen.
 * @param thumbnailGridEnabled Flag which determines if thumbnail grids are enabled or not.
 * @param thumbnailBarMode Defines position of the thumbnail bar.
 * @param immersiveMode Used to enable immersive mode.
 * @param selectedIndex Value represents the selected index.
 *
 */
data class PspdfKitConfig constructor(
    val scrollDirection: PageScrollDirection? = PageScrollDirection.HORIZONTAL,
    val thumbnailGridEnabled: Boolean = false,
    val thumbnailBarMode: ThumbnailBarMode? = ThumbnailBarMode.THUMBNAIL_BAR_MODE_FLOATING,
    val immersiveMode: Boolean = false,
    val selectedIndex: Int = 0
)
