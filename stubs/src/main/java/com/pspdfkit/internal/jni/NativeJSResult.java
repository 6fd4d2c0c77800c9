// Stand-in for the native PDF core: outcome of a script run.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeJSResult {
    final NativeJSError mError;

    public NativeJSResult(@Nullable NativeJSError error) {
        this.mError = error;
    }

    public @Nullable NativeJSError getError() {
        return mError;
    }
}
