/*
 * Converts signing data between the public signature types and their native counterparts. X.509
 * certificates become native certificate lists, and signature metadata and appearance become
 * native metadata. Native certificates, public keys and timestamps become public data classes. It
 * also finds the registry key of a registered signer and computes a bounding box for lists of
 * point lines. The helpers keep no state; metadataToNativeMetadata builds and attaches the
 * appearance before it copies the optional metadata fields.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF

import com.pspdfkit.internal.core.NativeConverters.convertBiometricSignatureDataToNative
import com.pspdfkit.internal.core.NativeConverters.hashAlgorithmToNativeHashAlgorithm
import com.pspdfkit.internal.core.NativeConverters.signatureImageToNativeAnnotationAppearanceStream
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDigitalSignatureType
import com.pspdfkit.internal.jni.NativePublicKey
import com.pspdfkit.internal.jni.NativeSignatureAppearance
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode
import com.pspdfkit.internal.jni.NativeTimestampInformation
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.jni.NativeX509ParseOptions
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureAppearance
import com.pspdfkit.signatures.SignatureAppearance.SignatureAppearanceMode
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.X509CertificateData
import com.pspdfkit.signatures.signers.Signer
import com.pspdfkit.signatures.timestamp.TimestampInformation

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet

/**
 * Keeps only the first native certificate produced for this certificate; an empty result raises
 * CertificateEncodingException instead of returning null.
 */
@Throws(CertificateEncodingException::class)
fun certificateToNativeCertificate(certificate: X509Certificate, allowCaCertificates: Boolean): NativeX509Certificate {
    return certificateToNativeList(certificate, allowCaCertificates).getOrElse(0) {
        throw CertificateEncodingException("Couldn't convert certificate!")
    }
}

/**
 * Collects every native certificate produced for each input, in input order; it throws only when
 * the combined list is empty, which includes an empty input list, so an input that yields nothing
 * is skipped when another yields results.
 */
@Throws(CertificateEncodingException::class)
fun certificatesToNativeCertificates(
    certificates: List<X509Certificate>,
    allowCaCertificates: Boolean,
): List<NativeX509Certificate> {
    val nativeCertificatesList = mutableListOf<NativeX509Certificate>()
    for (certificate in certificates) {
        nativeCertificatesList.addAll(certificateToNativeList(certificate, allowCaCertificates))
    }
    return nativeCertificatesList.ifEmpty {
        throw CertificateEncodingException("Couldn't convert certificates!")
    }
}

private fun certificateToNativeList(
    certificate: X509Certificate,
    allowCaCertificates: Boolean,
): List<NativeX509Certificate> {
    // Parses the certificate's encoded bytes, with the ALLOWCACERTIFICATES option only when
    // allowCaCertificates is true and an empty option set otherwise.
    val certs = NativeX509Certificate.createFromData(
        certificate.encoded,
        if (allowCaCertificates) {
            EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES)
        } else {
            EnumSet.noneOf(NativeX509ParseOptions::class.java)
        },
    )
    return certs
}

@Deprecated("[Signer] will be removed in a future release.")
internal fun getIdentifierForSigner(signer: Signer): String? {
    val availableSigners = SignatureManager.getSigners()
    var identifier: String? = null
    for (entry in availableSigners.entries) {
        // Compares by identity (===), so an equal but distinct Signer instance does not match; the
        // first matching key is returned, or null if none matches.
        if (entry.value === signer) {
            identifier = entry.key
            break
        }
    }
    return identifier
}

internal fun getBoundingBoxFromLines(lines: List<List<PointF>>): RectF {
    val boundingBox: RectF
    if (lines.isNotEmpty()) {
        // Both maxima start at 0, so the box always reaches the origin and negative coordinates
        // never extend it; e.g. points (3,5) and (10,2) give right = 10 and bottom = 5.
        var right = 0f
        var bottom = 0f
        lines.forEach { line ->
            line.forEach { point ->
                if (point.x > right) {
                    right = point.x
                }
                if (point.y > bottom) {
                    bottom = point.y
                }
            }
        }
        // The largest y goes into top and 0 into bottom, so the example above yields RectF(0, 5,
        // 10, 0).
        boundingBox = RectF(0f, bottom, right, 0f)
    } else {
        boundingBox = RectF()
    }

    // A zero width, from no lines or from no positive x, is widened by setting right to 1; for an
    // empty list the result is RectF(0, 1, 1, 0).
    if (boundingBox.width() == 0f) {
        boundingBox.right = 1f
    }
    if (boundingBox.height() == 0f) {
        boundingBox.top = 1f
    }

    return boundingBox
}

/**
 * Being an exhaustive when over the enum, this stops compiling if DigitalSignatureType gains a
 * value without a mapping here.
 */
internal fun typeToNativeType(digitalSignatureType: DigitalSignatureType): NativeDigitalSignatureType {
    return when (digitalSignatureType) {
        DigitalSignatureType.CADES -> NativeDigitalSignatureType.CADES
        DigitalSignatureType.BASIC -> NativeDigitalSignatureType.BASIC
    }
}

internal fun nativeX509CertificateToX509CertificateData(nativeX509Certificate: NativeX509Certificate): X509CertificateData {
    // The serial number bytes are decoded as UTF-8 text; the public key may be null, because
    // nativePublicKeyPublicKey passes null through.
    return X509CertificateData(
        publicKey = nativePublicKeyPublicKey(nativeX509Certificate.publicKey),
        issuer = nativeX509Certificate.issuerCN,
        issuerDN = nativeX509Certificate.issuerDN,
        subject = nativeX509Certificate.subjectCN,
        subjectDN = nativeX509Certificate.subjectDN,
        serialNumber = String(nativeX509Certificate.getSerialNumber(), StandardCharsets.UTF_8),
        isSelfSigned = nativeX509Certificate.isSelfSigned,
        isCACertificate = nativeX509Certificate.isCACertificate,
        validFrom = nativeX509Certificate.validFrom,
        validUntil = nativeX509Certificate.validUntil,
    )
}

internal fun nativePublicKeyPublicKey(nativePublicKey: NativePublicKey?): PublicKey? {
    return nativePublicKey?.run {
        // Copies only the key scheme and key length into the public PublicKey.
        PublicKey(publicKeyScheme(), keyLength())
    }
}

internal fun nativeTimestampInfoToTimestampInfo(
    nativeTimestampInformation: NativeTimestampInformation?,
): TimestampInformation? {
    return nativeTimestampInformation?.run {
        // The timestamp's signing certificate goes through the same certificate conversion; a null
        // input gives null.
        TimestampInformation(nativeX509CertificateToX509CertificateData(signingCertificate), trustedDate)
    }
}

@Throws(IOException::class)
internal fun metadataToNativeMetadata(context: Context, digitalSignatureMetadata: DigitalSignatureMetadata): NativeDigitalSignatureMetadata {
    val nativeDocumentSignatureMetadata = NativeDigitalSignatureMetadata.create()
    // A missing appearance falls back to a default-built SignatureAppearance, so the native
    // metadata gets an appearance in every case.
    val appearance = digitalSignatureMetadata.getSignatureAppearance() ?: SignatureAppearance.Builder().build()
    val nativeAppearance = NativeSignatureAppearance.create(appearanceModeToNativeAppearanceMode(appearance.signatureAppearanceMode))
    nativeAppearance.setReuseExistingSignatureAppearanceStream(appearance.reuseExistingSignatureAppearanceStream())
    nativeAppearance.setShowSignatureReason(appearance.showSignatureReason())
    nativeAppearance.setShowSignDate(appearance.showSignDate())
    nativeAppearance.setShowSignerName(appearance.showSignerName())
    nativeAppearance.setShowWatermark(appearance.showWatermark())
    // The graphic and the watermark are converted only when present, each with the given context.
    appearance.signatureGraphic?.let {
        nativeAppearance.setSignatureGraphic(signatureImageToNativeAnnotationAppearanceStream(context, it))
    }
    appearance.signatureWatermark?.let {
        nativeAppearance.setSignatureWatermark(signatureImageToNativeAnnotationAppearanceStream(context, it))
    }
    nativeDocumentSignatureMetadata.setAppearance(nativeAppearance)

    // Set the parameters from digitalSignatureMetadata if available.
    digitalSignatureMetadata.estimatedSize?.let {
        nativeDocumentSignatureMetadata.setEstimatedSize(it.toInt())
    }
    // Each optional field is set only when it is non-null; an unset one is left as
    // NativeDigitalSignatureMetadata.create() produced it.
    digitalSignatureMetadata.hashAlgorithm?.let {
        nativeDocumentSignatureMetadata.setHashAlgorithm(hashAlgorithmToNativeHashAlgorithm(it))
    }
    digitalSignatureMetadata.reason?.let {
        nativeDocumentSignatureMetadata.setReason(it)
    }
    digitalSignatureMetadata.location?.let {
        nativeDocumentSignatureMetadata.setLocation(it)
    }
    digitalSignatureMetadata.biometricData?.let {
        nativeDocumentSignatureMetadata.setBiometricProperties(convertBiometricSignatureDataToNative(it))
    }
    return nativeDocumentSignatureMetadata
}

/**
 * Maps each appearance mode one-to-one onto the native mode of the same name; the exhaustive when
 * forces a mapping for any new mode.
 */
internal fun appearanceModeToNativeAppearanceMode(signatureAppearanceMode: SignatureAppearanceMode): NativeSignatureAppearanceMode {
    return when (signatureAppearanceMode) {
        SignatureAppearanceMode.DESCRIPTION_ONLY -> NativeSignatureAppearanceMode.DESCRIPTION_ONLY
        SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION -> NativeSignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION
        SignatureAppearanceMode.SIGNATURE_ONLY -> NativeSignatureAppearanceMode.SIGNATURE_ONLY
    }
}
