// Stand-in for the native PDF core: an authentication token of a synced document layer.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

public final class NativeInstantJWT {
    @NonNull final String mRawValue;

    public NativeInstantJWT(@NonNull String rawValue) {
        this.mRawValue = rawValue;
    }

    /** The token as the server issued it. */
    @NonNull
    public String rawValue() {
        return mRawValue;
    }
}
