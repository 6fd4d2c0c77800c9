/*
 * Builds revocation data for a list of certificates by passing the native document of the signed
 * form field, the certificates and the metadata's trusted key store to the revocation-response
 * generator, then returns the string it produces.
 */
package com.pspdfkit.internal.signatures

import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.signatures.SignerOptions

internal suspend fun fetchRevocationResponses(
    signerOptions: SignerOptions,
    nativeCertificates: List<NativeX509Certificate>,
    digitalSignatureMetadata: NativeDigitalSignatureMetadata
): String {
    // The document comes from the form field's signature info rather than being passed in.
    val document = signerOptions.signatureFormField.signatureInfo.document.asInternalDocument()
    val nativeDocument = document.nativeDocument
    val revocationInfo = generateCertificateRevocationResponses(
        nativeDocument,
        nativeCertificates,
        digitalSignatureMetadata.trustedKeyStore
    )
    return revocationInfo
}
