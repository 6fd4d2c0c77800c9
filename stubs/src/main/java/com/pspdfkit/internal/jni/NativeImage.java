// Stand-in for the native PDF core: an encoded image (JPEG, PNG or WebP) kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeImage {
    @NonNull final byte[] data;
    @NonNull final NativeImageEncoding encoding;

    NativeImage(@NonNull byte[] data, @NonNull NativeImageEncoding encoding) {
        this.data = data;
        this.encoding = encoding;
    }
}
