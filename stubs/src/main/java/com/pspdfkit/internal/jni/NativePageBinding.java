// Stand-in for the native PDF core: page binding.
package com.pspdfkit.internal.jni;

public enum NativePageBinding {
    UNKNOWN,
    LEFTEDGE,
    RIGHTEDGE
}
