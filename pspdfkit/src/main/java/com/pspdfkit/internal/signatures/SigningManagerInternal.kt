package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SigningManagerInternal {

    private const val tempFileName = "timestamp_request.tsq"

    /**
     * Signs the document with the given signer options.
     * @param context The context to use, e.g. for the cache directory of timestamp requests.
     * @param signerOptions The signer options to use for the signature.
     * @param onSuccess Called when the document is signed successfully.
     * @param onFailure Called when an error occurs with the error provided to the callback.
     * */
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        signatureType: DigitalSignatureType,
        customSigning: (suspend (ByteArray, String) -> ByteArray)?,
        onFailure: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        // Returns at once. The work runs in a new coroutine on Dispatchers.Main, in a scope
        // created for each call that nothing here cancels.
        CoroutineScope(Dispatchers.Main).launch {
            // Argument order differs from this method's parameters: signerOptions comes before
            // context here.
            signDocumentTask(signerOptions, context, onFailure, signatureType, customSigning, onSuccess)
        }
    }

    /**
     * Throws InvalidPSPDFKitLicenseException if the license lacks DIGITAL_SIGNATURES; otherwise
     * has no effect.
     */
    fun checkDigitalSignatureLicense() {
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
            throw InvalidPSPDFKitLicenseException("Signing form fields requires digital signature feature in your license!")
        }
    }

}
