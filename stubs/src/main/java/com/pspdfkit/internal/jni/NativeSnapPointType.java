// Stand-in for the native PDF core: kinds of snap points.
package com.pspdfkit.internal.jni;

public enum NativeSnapPointType {
    CORNER
}
