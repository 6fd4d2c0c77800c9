// Stand-in for the native PDF core: document editing operations.
package com.pspdfkit.internal.jni;

public enum NativeEditingOperation {
    REMOVE,
    MOVE,
    INSERT,
    ROTATE,
    INSERTREFERENCE
}
