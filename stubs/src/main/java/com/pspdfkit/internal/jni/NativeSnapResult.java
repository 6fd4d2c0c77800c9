// Stand-in for the native PDF core: the snap point found near a point, if any, or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeSnapResult {
    final boolean mHasError;
    final String mError;
    final NativeSnapPoint mSnapPoint;

    public NativeSnapResult(boolean hasError, @Nullable String error, @Nullable NativeSnapPoint snapPoint) {
        this.mHasError = hasError;
        this.mError = error;
        this.mSnapPoint = snapPoint;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public @Nullable String getError() {
        return mError;
    }

    public @Nullable NativeSnapPoint getSnapPoint() {
        return mSnapPoint;
    }
}
