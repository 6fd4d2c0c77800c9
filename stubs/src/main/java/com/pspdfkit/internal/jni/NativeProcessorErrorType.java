// Stand-in for the native PDF core: processor error kinds.
package com.pspdfkit.internal.jni;

public enum NativeProcessorErrorType {
    CANNOT_WRITE_TO_OUTPUT
}
