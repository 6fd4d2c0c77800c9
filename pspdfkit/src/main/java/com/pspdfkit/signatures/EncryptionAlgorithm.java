package com.pspdfkit.signatures;

/**
 * Public-key algorithms of digital signatures.
 */
public enum EncryptionAlgorithm {
    RSA, DSA, ECDSA
}
