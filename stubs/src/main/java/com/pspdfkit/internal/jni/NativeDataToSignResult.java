// Stand-in for the native PDF core: the data to sign or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDataToSignResult {
    final boolean mHasError;
    final NativeDigitalSignatureError mError;
    final NativeDataToSign mValue;

    public NativeDataToSignResult(boolean hasError, @Nullable NativeDigitalSignatureError error, @Nullable NativeDataToSign value) {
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

    public @Nullable NativeDataToSign getValue() {
        return mValue;
    }
}
