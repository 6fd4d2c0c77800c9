// Stand-in for the native PDF core: how a signature was drawn.
package com.pspdfkit.internal.jni;

public enum NativeSignatureInputMethod {
    FINGER,
    THIRDPARTYSTYLUS,
    MOUSE,
    APPLEPENCIL
}
