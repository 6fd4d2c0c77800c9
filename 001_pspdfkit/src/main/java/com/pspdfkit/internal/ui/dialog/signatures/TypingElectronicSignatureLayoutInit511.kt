package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.signatures.Signature
import io.reactivex.rxjava3.functions.Consumer

@Suppress("ConvertLambdaToReference")
private class TypingElectronicSignatureLayoutInit511(private val owner: TypingElectronicSignatureLayout) :
    Consumer<Signature> {
    /**
     * Nothing happens without a listener. UI data is reported before creation, and the save flag
     * is read from the chip at emission time.
     */
    override fun accept(signature: Signature) {
        owner.electronicSignatureLayoutListener?.let {
            it.onSignatureUiDataCollected(signature, owner.typingElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
            it.onSignatureCreated(signature, owner.saveSignatureChip.isSelected)
        }
    }
}
