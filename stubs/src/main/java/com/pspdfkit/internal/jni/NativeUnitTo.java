// Stand-in for the native PDF core: units of a measurement result.
package com.pspdfkit.internal.jni;

public enum NativeUnitTo {
    IN,
    MM,
    CM,
    PT,
    FT,
    M,
    YD,
    KM,
    MI
}
