package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Represents action to be taken on accepting drawn signature.
 */
internal class AcceptSignatureAction(private val layout: AddNewSignatureLayout) : () -> Unit {

    override fun invoke() {
        layout.apply {
            val legacyCanvas = legacySignatureCanvasView
            val signature = legacyCanvas.getCurrentlyDrawnSignature(selectedSignerIdentifier)
            val listener = listener

            // Nothing is reported when no listener is attached or nothing has been drawn yet. The
            // UI data is sent before the created callback.
            if (listener != null && signature != null) {
                val uiData = legacyCanvas.createCurrentlyDrawnSignatureUiData()
                listener.onSignatureUiDataCollected(signature, uiData)
                listener.onSignatureCreated(signature, isSaveSignatureChecked)
            }
        }
    }
}
