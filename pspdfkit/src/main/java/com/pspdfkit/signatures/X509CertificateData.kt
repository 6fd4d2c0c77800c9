package com.pspdfkit.signatures

import java.util.Date

/**
 * The readable content of an X.509 certificate.
 */
data class X509CertificateData(
    val publicKey: PublicKey?,
    val issuer: String,
    val issuerDN: String,
    val subject: String,
    val subjectDN: String,
    val serialNumber: String,
    val isSelfSigned: Boolean,
    val isCACertificate: Boolean,
    val validFrom: Date?,
    val validUntil: Date?,
)
