// Stand-in for the native PDF core: a sync error.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeInstantError {
    final NativeInstantErrorCode mCode;
    final String mMessage;
    final String mUnderlyingError;

    public NativeInstantError(@NonNull NativeInstantErrorCode code, @NonNull String message, @Nullable String underlyingError) {
        this.mCode = code;
        this.mMessage = message;
        this.mUnderlyingError = underlyingError;
    }

    public @NonNull NativeInstantErrorCode getCode() {
        return mCode;
    }

    public @NonNull String getMessage() {
        return mMessage;
    }

    public @Nullable String getUnderlyingError() {
        return mUnderlyingError;
    }
}
