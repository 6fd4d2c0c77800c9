// Stand-in for the native PDF core: the bytes to sign and how.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeDataToSign {
    final byte[] mData;
    final NativeSignerOptions mSignerOptions;

    public NativeDataToSign(@NonNull byte[] data, @NonNull NativeSignerOptions signerOptions) {
        this.mData = data;
        this.mSignerOptions = signerOptions;
    }

    public @NonNull byte[] getData() {
        return mData;
    }

    public @NonNull NativeSignerOptions getSignerOptions() {
        return mSignerOptions;
    }
}
