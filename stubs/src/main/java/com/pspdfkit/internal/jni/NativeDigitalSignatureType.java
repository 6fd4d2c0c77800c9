// Stand-in for the native PDF core: digital signature types.
package com.pspdfkit.internal.jni;

public enum NativeDigitalSignatureType {
    CADES,
    BASIC
}
