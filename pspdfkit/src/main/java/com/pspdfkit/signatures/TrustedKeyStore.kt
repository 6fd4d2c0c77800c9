package com.pspdfkit.signatures

import com.pspdfkit.internal.jni.NativeKeystore
import com.pspdfkit.internal.signatures.certificatesToNativeCertificates
import java.security.cert.X509Certificate

/**
 * The certificates trusted when validating and signing (for example the root of a signing
 * chain). Kept for the running app.
 */
object TrustedKeyStore {

    private val trustedCertificates = mutableListOf<X509Certificate>()

    @Synchronized
    fun getTrustedCertificates(): List<X509Certificate> = trustedCertificates.toList()

    @Synchronized
    fun addTrustedCertificates(certificates: List<X509Certificate>) {
        trustedCertificates.addAll(certificates)
    }

    @Synchronized
    fun clearTrustedCertificates() {
        trustedCertificates.clear()
    }

    /** A native key store holding the trusted certificates. */
    @Synchronized
    fun toNativeKeystore(): NativeKeystore {
        val keystore = NativeKeystore.create()
        if (trustedCertificates.isNotEmpty()) {
            keystore.addCertificates(ArrayList(certificatesToNativeCertificates(trustedCertificates, true)))
        }
        return keystore
    }
}
