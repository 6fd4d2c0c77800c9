// Stand-in for the native PDF core: signature filter subtypes (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeFilterSubtype {
    ADOBE_X509_RSA_SHA1,
    ADOBE_PKCS7_DETACHED,
    ADOBE_PKCS7_SHA1,
    ETSI_CADES_DETACHED
}
