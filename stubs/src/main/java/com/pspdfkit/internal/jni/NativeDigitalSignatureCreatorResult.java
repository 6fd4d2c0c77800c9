// Stand-in for the native PDF core: a signature creator or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDigitalSignatureCreatorResult {
    final boolean mHasError;
    final NativeDigitalSignatureError mError;
    final NativeDigitalSignatureCreator mValue;

    public NativeDigitalSignatureCreatorResult(boolean hasError, @Nullable NativeDigitalSignatureError error, @Nullable NativeDigitalSignatureCreator value) {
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

    public @Nullable NativeDigitalSignatureCreator getValue() {
        return mValue;
    }
}
