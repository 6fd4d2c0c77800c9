package com.pspdfkit.internal.signatures.listeners

import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.listeners.OnSignaturePickedListener

/**
 * Extends the signature-picked callback, so one listener handles both picking and deletion of
 * signatures.
 */
interface SignatureDialogListener : OnSignaturePickedListener {

    /**
     * Called when signatures are deleted in the signature dialog.
     */
    fun onSignaturesDeleted(signatures: List<Signature>)

    /**
     * Called when a newly created signature is to be saved (as the signature saving strategy and
     * the user's choice say), before it is picked.
     */
    fun onSignatureSaved(signature: Signature)
}
