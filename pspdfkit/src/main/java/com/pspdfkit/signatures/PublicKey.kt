package com.pspdfkit.signatures

/**
 * The public key of a certificate: its scheme (for example "RSA") and length in bits.
 */
data class PublicKey(val scheme: String, val keyLength: Int)
