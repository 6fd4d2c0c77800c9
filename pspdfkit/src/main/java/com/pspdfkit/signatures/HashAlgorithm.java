package com.pspdfkit.signatures;

/**
 * Hash algorithms of digital signatures.
 */
public enum HashAlgorithm {
    MD5, SHA160, SHA224, SHA256, SHA384, SHA512
}
