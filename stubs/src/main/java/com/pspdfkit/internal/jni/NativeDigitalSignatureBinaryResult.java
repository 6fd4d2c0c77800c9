// Stand-in for the native PDF core: bytes made by a signing step or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDigitalSignatureBinaryResult {
    final boolean mHasError;
    final NativeDigitalSignatureError mError;
    final byte[] mValue;

    public NativeDigitalSignatureBinaryResult(boolean hasError, @Nullable NativeDigitalSignatureError error, @Nullable byte[] value) {
        this.mHasError = hasError;
        this.mError = error;
        this.mValue = value;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public @Nullable NativeDigitalSignatureError getError() {
        return mError;
    }

    public @Nullable byte[] getValue() {
        return mValue;
    }
}
