// Stand-in for the native PDF core: how data is to be signed.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeSignerOptions {
    final NativeHashAlgorithm mHashAlgorithm;

    public NativeSignerOptions(@NonNull NativeHashAlgorithm hashAlgorithm) {
        this.mHashAlgorithm = hashAlgorithm;
    }

    public @NonNull NativeHashAlgorithm getHashAlgorithm() {
        return mHashAlgorithm;
    }
}
