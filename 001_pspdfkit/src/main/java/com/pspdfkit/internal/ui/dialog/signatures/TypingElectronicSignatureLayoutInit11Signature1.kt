package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.runtime.MutableState

@Suppress("ConvertLambdaToReference")
private class TypingElectronicSignatureLayoutInit11Signature1(private val owner: TypingElectronicSignatureLayout) : () -> MutableState<String> {
    /**
     * Returns the owner's shared state itself, so writes through it change the layout's typed
     * text.
     */
    override fun invoke(): MutableState<String> {
        return owner.typedSignature
    }
}
