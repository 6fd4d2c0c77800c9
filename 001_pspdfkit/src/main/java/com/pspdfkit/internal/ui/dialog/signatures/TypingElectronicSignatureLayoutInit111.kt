package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.ui.fonts.Font

@Suppress("ConvertLambdaToReference")
private class TypingElectronicSignatureLayoutInit111(private val owner: TypingElectronicSignatureLayout) : (Font) -> Unit {
    /**
     * Pushes the chosen font straight into the canvas view so the typed preview re-renders with
     * it.
     */
    override fun invoke(font: Font) {
        owner.typingElectronicSignatureCanvasView.selectedFont = font
    }
}
