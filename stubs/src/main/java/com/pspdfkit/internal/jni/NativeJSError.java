// Stand-in for the native PDF core: an error of a script run.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeJSError {
    final String mMessage;

    public NativeJSError(@NonNull String message) {
        this.mMessage = message;
    }

    public @NonNull String getMessage() {
        return mMessage;
    }
}
