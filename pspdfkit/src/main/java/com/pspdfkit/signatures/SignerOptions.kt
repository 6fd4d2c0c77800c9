package com.pspdfkit.signatures

import android.net.Uri
import com.pspdfkit.forms.SignatureFormField
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * What to sign and with which key: the signature field, where the signed document goes, the
 * certificate chain (or a key store entry holding it and the key), and the signature's metadata.
 */
class SignerOptions @JvmOverloads constructor(
    val signatureFormField: SignatureFormField,
    val outputFile: Uri,
    val certificates: List<X509Certificate> = emptyList(),
    val privateKey: PrivateKey? = null,
    val privateKeyEntry: KeyStore.PrivateKeyEntry? = null,
    val metadata: DigitalSignatureMetadata? = null,
    val enableLtv: Boolean = false,
)
