package com.pspdfkit.ui.special_mode.controller.base

import com.pspdfkit.ui.PdfFragment

/**
 * A controller of a special mode of a [PdfFragment].
 */
interface FragmentSpecialModeController {
    val fragment: PdfFragment
}
