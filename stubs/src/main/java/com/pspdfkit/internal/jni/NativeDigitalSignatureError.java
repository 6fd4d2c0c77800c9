// Stand-in for the native PDF core: an error of a signing step.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeDigitalSignatureError {
    final String mErrorMessage;

    public NativeDigitalSignatureError(@NonNull String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public @NonNull String getErrorMessage() {
        return mErrorMessage;
    }
}
