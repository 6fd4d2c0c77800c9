// Stand-in for the native PDF core: which signature features a license offers.
package com.pspdfkit.internal.jni;

public enum NativeSignatureFeatureAvailability {
    NONE,
    LEGACYSIGNATURES,
    ELECTRONICSIGNATURES
}
