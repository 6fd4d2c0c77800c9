@file:JvmName("KeyFileHelpersKt")

package com.pspdfkit.signatures

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.X509Certificate

/**
 * Reads the private key entry [keyAlias] (or the first key entry when null) from a PKCS#12
 * stream opened with [password], unlocking the key with [keyPassword] (without one, with
 * [password] or an empty one). A wrong password or a
 * damaged file ends in an [IOException].
 */
@Throws(IOException::class)
fun getPrivateKeyEntryFromP12Stream(
    inputStream: InputStream,
    password: String?,
    keyAlias: String?,
    keyPassword: String?,
): KeyStore.PrivateKeyEntry {
    try {
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(inputStream, password?.toCharArray())
        val alias = keyAlias ?: keyStore.aliases().toList().firstOrNull { keyStore.isKeyEntry(it) }
            ?: throw IOException("The PKCS#12 file holds no private key.")
        val entry = keyStore.getEntry(alias, KeyStore.PasswordProtection((keyPassword ?: password ?: "").toCharArray()))
        return entry as? KeyStore.PrivateKeyEntry
            ?: throw IOException("No private key entry named $alias in the PKCS#12 file.")
    } catch (e: GeneralSecurityException) {
        throw IOException("Can't read the PKCS#12 file.", e)
    }
}

/** The X.509 certificates of this entry's chain, the signer's own certificate first. */
fun KeyStore.PrivateKeyEntry.getX509Certificates(): List<X509Certificate> =
    certificateChain.filterIsInstance<X509Certificate>()
