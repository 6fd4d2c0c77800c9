package com.pspdfkit.signatures;

/**
 * Kinds of digital signature: CAdES (ETSI, with signed attributes) or basic PKCS#7.
 */
public enum DigitalSignatureType {
    CADES, BASIC
}
