// Stand-in for the native PDF core: image encodings.
package com.pspdfkit.internal.jni;

public enum NativeImageEncoding {
    JPEG,
    PNG,
    WEBP
}
