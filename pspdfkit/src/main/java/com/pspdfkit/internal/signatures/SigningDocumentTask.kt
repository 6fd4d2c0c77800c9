/*
 * Signs a signature form field of the document in `signerOptions.outputFile` and reports the
 * outcome through `onSuccess` or `onFailure`. It first resolves the certificate chain and builds
 * native creation parameters from the metadata. For CAdES with LTV enabled, it also fetches
 * revocation responses. It then has the native creator prepare the field, signs the returned data,
 * either with `customSigning` or with the private key, and requests a timestamp token. Finally it
 * wraps everything in a PKCS#7 container and writes it back into the field. One `DataProviderShim`
 * over the output file is shared by `prepareSignature`, `getDataToSign` and `finishSignature`,
 * called in that order. Any `Exception` thrown along the way, including native result errors
 * converted to `RuntimeException`, ends in `onFailure`.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun signDocumentTask(
    signerOptions: SignerOptions,
    context: Context,
    onFailure: (Throwable) -> Unit,
    signatureType: DigitalSignatureType,
    customSigning: (suspend (ByteArray, String) -> ByteArray?)?,
    onSuccess: () -> Unit
) {
    try {
        // Check Digital Signature license
        SigningManagerInternal.checkDigitalSignatureLicense()
        // Explicit certificates take precedence; the private key entry's chain is used only when
        // the list is empty, and having neither aborts signing.
        val x509Certificates: List<java.security.cert.X509Certificate> = if (signerOptions.certificates.isNotEmpty()) {
            signerOptions.certificates
        } else {
            signerOptions.privateKeyEntry?.run { getX509Certificates() } ?: throw RuntimeException("please provide either X509Certificate list or private key to proceed")
        }
        val certificateChain: List<NativeX509Certificate> = certificatesToNativeCertificates(x509Certificates, true)
        // The CA certificates found here are used only to seed the trusted key store for LTV
        // below.
        val caCertificates = certificateChain.filter { it.isCACertificate }

        val metadata = signerOptions.metadata ?: DigitalSignatureMetadata()

        val creationParameters = metadataToNativeMetadata(context, metadata)
        creationParameters.type = typeToNativeType(signatureType)
        // Revocation data is gathered only when all three conditions hold; otherwise
        // `httpRevocationResponses` is left as the metadata conversion set it.
        if (signerOptions.enableLtv && caCertificates.isNotEmpty() && signatureType == DigitalSignatureType.CADES) {
            creationParameters.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
            creationParameters.trustedKeyStore.addCertificates(caCertificates.toArrayList())

            // The fetch runs on the IO dispatcher but is awaited at once, so signing waits for it,
            // and any exception it throws resurfaces from `await` into the outer catch.
            val revocationPrefetchJob = CoroutineScope(Dispatchers.IO).async {
                fetchRevocationResponses(
                    signerOptions = signerOptions,
                    nativeCertificates = certificateChain,
                    digitalSignatureMetadata = creationParameters
                )
            }
            creationParameters.httpRevocationResponses = revocationPrefetchJob.await()
        }

        val result = NativeDigitalSignatureCreator.create(certificateChain.toArrayList(), creationParameters)
        if (result.hasError) {
            throw RuntimeException(result.error?.errorMessage)
        }
        // If creation reports no error but yields no value, the function returns without calling
        // either callback.
        val digitalSignatureCreator = result.value ?: return
        val dataProviderShim = DataProviderShim(ContentResolverDataProvider(signerOptions.outputFile))
        val signatureFormField = signerOptions.signatureFormField.internal.nativeFormField
        // Preparing the field must come before `getDataToSign`, which reads the prepared output
        // through the same shim.
        val prepareSignatureResult = digitalSignatureCreator.prepareSignature(signatureFormField, dataProviderShim)
        if (prepareSignatureResult.hasError) {
            throw RuntimeException(prepareSignatureResult.error?.errorMessage)
        }
        val signature = digitalSignatureCreator.getDataToSign(signatureFormField.name, dataProviderShim)
        if (signature.hasError) {
            throw RuntimeException(signature.error?.errorMessage)
        }

        val nativeSignature = signature.value ?: throw RuntimeException("Data to sign is null")
        // For example, a hash name of SHA256 with an RSA key later yields the JCA algorithm name
        // SHA256withRSA.
        val hashAlgo = nativeSignature.signerOptions.hashAlgorithm.name

        // The callback receives the data to sign and the hash algorithm name, and runs on the IO
        // dispatcher.
        val customPkcs7Asn1Bytes = customSigning?.let {
            CoroutineScope(Dispatchers.IO).async {
                it(nativeSignature.data, hashAlgo)
            }
        }

        // Local signing is the fallback both when no callback is given and when the callback
        // returns null; the `privateKey` field wins over the key in `privateKeyEntry`.
        val pkcs7Asn1Bytes: ByteArray = customPkcs7Asn1Bytes?.await()
            ?: try {
                // Construct the private key required for signing.
                val privateKey = signerOptions.privateKey ?: signerOptions.privateKeyEntry?.privateKey
                    ?: throw RuntimeException("Private key in needed for signing")
                val signatureAlgorithmName = hashAlgo + "with" + privateKey.algorithm
                // Sign the data.
                val digitalSignature = Signature.getInstance(signatureAlgorithmName)
                digitalSignature.initSign(privateKey)
                digitalSignature.update(nativeSignature.data)
                digitalSignature.sign()
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException("No appropriate signature algorithm available.", e)
            } catch (e: SignatureException) {
                throw RuntimeException("Error while signing data.", e)
            } catch (e: InvalidKeyException) {
                throw RuntimeException("Error accessing private key.", e)
            }

        // The timestamp is requested for the raw signature bytes and is awaited while the
        // `createSignature` arguments are evaluated.
        val timestampJob = CoroutineScope(Dispatchers.IO).async { requestTimestampToken(signerOptions, pkcs7Asn1Bytes, context) }

        // Combines the raw signature, the signed data, the certificate chain, the timestamp and
        // the hash algorithm into the container embedded in the field.
        val createSignatureResult =
            NativePKCS7Creator.createSignature(
                typeToNativeType(signatureType),
                pkcs7Asn1Bytes,
                nativeSignature.data,
                certificateChain.toArrayList(),
                timestampJob.await(),
                nativeSignature.signerOptions.hashAlgorithm,
            )

        if (createSignatureResult.hasError) {
            throw RuntimeException(createSignatureResult.error?.errorMessage)
        }

        // A null container value returns before finishing, again without calling either callback.
        val finishSignatureResult = digitalSignatureCreator.finishSignature(
            signatureFormField.name,
            createSignatureResult.value ?: return,
            dataProviderShim,
        )

        if (finishSignatureResult.hasError) {
            throw RuntimeException(finishSignatureResult.error?.errorMessage)
        }
        onSuccess()
    } catch (exception: Exception) {
        onFailure(exception)
    }

}
