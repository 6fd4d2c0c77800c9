package com.pspdfkit.signatures

import android.content.Context
import com.pspdfkit.internal.signatures.SigningManagerInternal

/**
 * Signs a signature form field of a document and writes the signed document to the output file of
 * the [SignerOptions]. Requires the digital signatures feature of the license.
 */
object SigningManager {

    /**
     * Signs in the background and calls back on the main thread.
     *
     * @param customSigning Signs the data to sign (the second argument names the hash algorithm)
     * instead of the private key of the signer options, e.g. with a key held elsewhere.
     */
    @JvmStatic
    @JvmOverloads
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        type: DigitalSignatureType = DigitalSignatureType.CADES,
        customSigning: (suspend (ByteArray, String) -> ByteArray)? = null,
        onFailure: (Throwable) -> Unit = {},
        onSuccess: () -> Unit,
    ) {
        SigningManagerInternal.signDocument(context, signerOptions, type, customSigning, onFailure, onSuccess)
    }
}
