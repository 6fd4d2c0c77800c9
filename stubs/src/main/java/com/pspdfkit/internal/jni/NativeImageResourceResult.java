// Stand-in for the native PDF core: outcome of reading an image resource.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeImageResourceResult {
    final boolean mHasError;
    final String mErrorString;

    public NativeImageResourceResult(boolean hasError, @Nullable String errorString) {
        this.mHasError = hasError;
        this.mErrorString = errorString;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public @Nullable String getErrorString() {
        return mErrorString;
    }
}
