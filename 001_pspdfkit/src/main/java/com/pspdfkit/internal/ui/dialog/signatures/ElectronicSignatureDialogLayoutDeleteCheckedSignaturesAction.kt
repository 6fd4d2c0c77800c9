package com.pspdfkit.internal.ui.dialog.signatures

/** Action responsible for deleting the checked signatures from the dialog. */
internal class ElectronicSignatureDialogLayoutDeleteCheckedSignaturesAction(
    private val dialogLayout: ElectronicSignatureDialogLayout,
) : () -> Unit {
    override fun invoke() {
        // Make sure, that there is a layout listener available to be called and a non-empty
        // list of checked items.
        if (dialogLayout.layoutListener != null && !dialogLayout.checkedSignatureList.isEmpty()) {
            // Call the signature deletion listener callback and update our signature list.
            dialogLayout.layoutListener!!.onSignaturesDeleted(ArrayList(dialogLayout.checkedSignatureList))
            dialogLayout.updateSignatureList()
        }
    }
}
