// Stand-in for the native PDF core: told about the progress of a processing job; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NativeProcessorDelegate {
    public abstract void progress(int current, int total);

    public abstract void error(@NonNull NativeProcessorErrorType errorType, @NonNull String errorMessage);

    public abstract void completion(boolean allSuccess, @Nullable String failedFile);

    public abstract boolean isCanceled();
}
