package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.ui.fonts.Font

/**
 * Listener for font selection changes.
 */
fun interface OnFontSelectionListener {
    /**
     * Called when the user selects a font.
     */
    fun onFontSelectionChange(font: Font)
}
