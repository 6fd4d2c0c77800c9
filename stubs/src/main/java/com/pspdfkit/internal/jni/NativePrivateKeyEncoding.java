// Stand-in for the native PDF core: private key encodings.
package com.pspdfkit.internal.jni;

public enum NativePrivateKeyEncoding {
    PKCS8,
    PKCS1
}
