package com.pspdfkit.internal.ui.dialog.signatures

/** Action that forwards a back press to the dialog layout. */
internal class ElectronicSignatureDialogLayoutBackAction(
    private val dialogLayout: ElectronicSignatureDialogLayout,
) : () -> Unit {
    /**
     * Forwards to the same onBack handler that the title bar uses.
     */
    override fun invoke() {
        dialogLayout.onBack()
    }
}
