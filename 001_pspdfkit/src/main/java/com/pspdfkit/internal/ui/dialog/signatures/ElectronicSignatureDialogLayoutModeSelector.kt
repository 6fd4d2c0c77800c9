package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * Picks the layout for a creation mode, marks it as the shown one, and lets the dialog listen to
 * its events.
 */
internal class ElectronicSignatureDialogLayoutModeSelector(
    private val drawElectronicSignatureLayout: DrawElectronicSignatureLayout,
    private val imageElectronicSignatureLayout: ImageElectronicSignatureLayout,
    private val typingElectronicSignatureLayout: TypingElectronicSignatureLayout,
    private val dialogLayout: ElectronicSignatureDialogLayout
) : (SignatureCreationMode) -> Unit {
    override fun invoke(mode: SignatureCreationMode) {
        when (mode) {
            SignatureCreationMode.DRAW -> drawElectronicSignatureLayout
            SignatureCreationMode.TYPE -> typingElectronicSignatureLayout
            SignatureCreationMode.IMAGE -> imageElectronicSignatureLayout
        }.let { signatureLayout ->
            // Tell the dialog whether the typing tab is the active one.
            if (signatureLayout is TypingElectronicSignatureLayout) {
                dialogLayout.notifySignatureTabActive(
                    signatureLayout,
                    isActive = true
                )
            } else {
                dialogLayout.notifySignatureTabActive(
                    typingElectronicSignatureLayout,
                    isActive = false
                )
            }
            // Add the signature layout to the list of electronic signature layouts.
            dialogLayout.electronicSignatureLayouts.add(signatureLayout)
            // Display the signature layout.
            dialogLayout.setCurrentLayout(signatureLayout)
            // Let the dialog layout listen to the layout's events.
            signatureLayout.setListener(dialogLayout)
        }
    }
}
