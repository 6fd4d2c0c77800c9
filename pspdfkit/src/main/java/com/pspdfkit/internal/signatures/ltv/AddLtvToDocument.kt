package com.pspdfkit.internal.signatures.ltv

import com.pspdfkit.exceptions.LongTermValidationException
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.internal.jni.NativeLongTermValidationManager
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.signatures.certificatesToNativeCertificates
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.TrustedKeyStore
import io.reactivex.rxjava3.core.Completable
import java.security.cert.X509Certificate

/**
 * Utility class that allows to add LTV to PDF.
 */
object AddLtvToDocument {

    /**
     * Adds LTV data to signature represented by given form element.
     *
     * @param document Document that contains signature with missing LTV.
     * @param signatureFormElement Signature form element that should be LTV-enabled.
     * @param certificates Certificates to include in LTV response.
     */
    @JvmStatic
    fun addLongTermValidation(
        document: InternalPdfDocument,
        signatureFormElement: SignatureFormElement,
        certificates: List<X509Certificate>
    ): Completable {
        // Work is deferred until subscription; any thrown LongTermValidationException reaches the
        // subscriber as an onError signal.
        return Completable.fromAction {
            // Revocation data can only be attached to an existing signature, so unsigned fields
            // fail before any native work.
            if (!signatureFormElement.isSigned) {
                throw LongTermValidationException("Form element is not signed")
            }

            // The first provider is indexed below, so an empty provider list must fail here rather
            // than throw an index error.
            if (document.nativeDocument.getDocumentProviders().isEmpty()) {
                throw LongTermValidationException("Document does not have any document providers")
            }

            // Use first document provider.
            val documentProvider = document.nativeDocument.getDocumentProviders()[0]

            // Convert certificates to native certificates.
            val nativeCertificates =
                if (certificates.isEmpty()) emptyList() else certificatesToNativeCertificates(certificates, true)


            // Keep only CA certificates as roots.
            val rootCertificates: List<NativeX509Certificate> = nativeCertificates.filter { it.isCACertificate }
            // Get keystore with trusted certificates.
            val nativeKeystore = TrustedKeyStore.toNativeKeystore()
            // Add provided root certificates to keystore.
            nativeKeystore.addCertificates(rootCertificates.toArrayList())

            // Generate certificate revocation requests
            val certificateRevocationResponses = generateCertificateRevocationResponses(
                document.nativeDocument, nativeCertificates, nativeKeystore
            )

            // Pass data to engine.
            val result = NativeLongTermValidationManager.addLtvInformation(
                documentProvider,
                signatureFormElement.name,
                certificateRevocationResponses,
                nativeKeystore
            )

            // On error nothing is saved, so the document on disk keeps its previous state.
            if (result.hasError) {
                throw LongTermValidationException(result.error!!.errorMessage)
            } else {
                // Only a successful LTV addition is saved, using the document's default save
                // options; a save failure also surfaces as the Completable's error.
                document.save(document.defaultDocumentSaveOptions)
            }
        }
    }
}
