// Stand-in for the native PDF core: how an image resource fills its rect.
package com.pspdfkit.internal.jni;

public enum NativeImageScaleMode {
    SCALE_TO_FILL
}
