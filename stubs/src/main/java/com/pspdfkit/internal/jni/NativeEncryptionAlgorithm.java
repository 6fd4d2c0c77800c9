// Stand-in for the native PDF core: signature encryption algorithms.
package com.pspdfkit.internal.jni;

public enum NativeEncryptionAlgorithm {
    UNKNOWN,
    RSA,
    DSA,
    ECDSA
}
