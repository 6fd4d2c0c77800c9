package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent

/** Handles the signature events of the signature list. */
internal class ElectronicSignatureDialogLayoutSignatureEventHandler(
    private val dialogLayout: ElectronicSignatureDialogLayout
) : (SignatureEvent) -> Unit {
    override fun invoke(event: SignatureEvent) {
        when (event) {
            is SignatureEvent.OnCheckedItemsChanged -> {
                dialogLayout.setCheckedSignatureList(event.signatures)
            }
            // Tells the dialog the clear request was handled, so the checked items are not cleared
            // again.
            SignatureEvent.OnCheckedItemsCleared -> {
                dialogLayout.setShouldClearCheckedItems(false)
            }
            is SignatureEvent.OnSignaturePicked -> {
                // If no listener is set, the picked signature is dropped.
                dialogLayout.layoutListener?.onSignaturePicked(event.signature)
            }
        }
    }
}
