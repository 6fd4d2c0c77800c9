package com.pspdfkit.internal.ui.dialog.signatures

/** Action that shows the container for adding a new signature. */
internal class ElectronicSignatureDialogLayoutAddSignatureAction(
    private val dialogLayout: ElectronicSignatureDialogLayout,
) : () -> Unit {
    /**
     * Opens the panel where a new signature is created.
     */
    override fun invoke() {
        dialogLayout.showAddNewSignatureContainer()
    }
}
