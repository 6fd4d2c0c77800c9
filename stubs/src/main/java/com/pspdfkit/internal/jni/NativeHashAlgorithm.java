// Stand-in for the native PDF core: hash algorithms.
package com.pspdfkit.internal.jni;

public enum NativeHashAlgorithm {
    UNKNOWN,
    MD5,
    SHA160,
    SHA224,
    SHA256,
    SHA384,
    SHA512
}
