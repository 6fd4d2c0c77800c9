// Stand-in for the native PDF core: what processing does with annotations.
package com.pspdfkit.internal.jni;

public enum NativeProcessOperation {
    EMBED,
    FLATTEN,
    REMOVE,
    PRINT
}
