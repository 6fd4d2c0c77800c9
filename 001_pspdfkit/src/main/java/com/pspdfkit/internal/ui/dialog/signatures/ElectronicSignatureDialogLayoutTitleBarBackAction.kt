package com.pspdfkit.internal.ui.dialog.signatures

/** Action invoked by the back or close button of the title bar. */
internal class ElectronicSignatureDialogLayoutTitleBarBackAction(
    private val dialogLayout: ElectronicSignatureDialogLayout
) : () -> Unit {
    /**
     * Both the back and close icons lead to the same onBack call.
     */
    override fun invoke() {
        dialogLayout.onBack()
    }
}
