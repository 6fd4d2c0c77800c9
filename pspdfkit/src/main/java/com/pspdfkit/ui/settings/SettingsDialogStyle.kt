package com.pspdfkit.ui.settings

import android.content.Context
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle

/**
 * Style used for the [SettingsDialogLayout], showing the close icon as its back button.
 */
internal class SettingsDialogStyle(context: Context) : ModalDialogStyle(context) {

    /**
     * The back-button slot shows the close icon, so back and close look identical in this dialog.
     */
    override val backButtonIcon: Int
        get() = closeButtonIcon
}
