// Stand-in for the native PDF core: units of the measured PDF length.
package com.pspdfkit.internal.jni;

public enum NativeUnitFrom {
    IN,
    MM,
    CM,
    PT
}
