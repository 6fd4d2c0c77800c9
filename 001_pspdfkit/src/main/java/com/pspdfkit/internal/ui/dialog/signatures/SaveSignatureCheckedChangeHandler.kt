package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Forwards checked changes of the save signature option to [AddNewSignatureLayout].
 */
internal class SaveSignatureCheckedChangeHandler(private val layout: AddNewSignatureLayout) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        // Stores the latest checked state on the layout so accepting a signature later reports the
        // current save choice.
        layout.isSaveSignatureChecked = isChecked
    }
}
