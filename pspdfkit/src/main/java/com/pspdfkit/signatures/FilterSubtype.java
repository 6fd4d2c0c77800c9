package com.pspdfkit.signatures;

/**
 * Formats of the signature contents (the /SubFilter entry). Listed in the order of the native subtypes.
 */
public enum FilterSubtype {
    ADOBE_X509_RSA_SHA1, ADOBE_PKCS7_DETACHED, ADOBE_PKCS7_SHA1, ETSI_CADES_DETACHED
}
