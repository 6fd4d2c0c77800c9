// Stand-in for the native PDF core: which signature features a licence offers.
package com.pspdfkit.internal.jni;

public enum NativeSignatureFeatureAvailability {
    NONE,
    LEGACYSIGNATURES,
    ELECTRONICSIGNATURES
}
