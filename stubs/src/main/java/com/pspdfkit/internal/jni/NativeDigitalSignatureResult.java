// Stand-in for the native PDF core: outcome of a signing step that makes no value.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDigitalSignatureResult {
    final boolean mHasError;
    final NativeDigitalSignatureError mError;

    public NativeDigitalSignatureResult(boolean hasError, @Nullable NativeDigitalSignatureError error) {
        this.mHasError = hasError;
        this.mError = error;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public @Nullable NativeDigitalSignatureError getError() {
        return mError;
    }
}
