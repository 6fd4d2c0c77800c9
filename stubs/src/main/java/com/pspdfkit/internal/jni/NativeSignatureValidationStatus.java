// Stand-in for the native PDF core: overall result of validating a digital signature.
package com.pspdfkit.internal.jni;

public enum NativeSignatureValidationStatus {
    VALID,
    WARNING,
    ERROR
}
