package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Controls the content editing mode.
 */
interface ContentEditingController : FragmentSpecialModeController {
    /** Whether text blocks were changed in this mode and not yet saved into the document. */
    fun hasUnsavedChanges(): Boolean

    /** Writes the changed text blocks into the document and saves it; leaving the mode does the same. */
    fun saveContentChanges()
}
