// Stand-in for the native PDF core: told about the progress of a sync; the SDK implements it.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeProgressObserver {
    public abstract void onProgress(@NonNull NativeProgressReporter progress);

    public abstract void onSuccess(@NonNull NativeProgressReporter progress);

    public abstract void onCancellation(@NonNull NativeProgressReporter progress);

    public abstract void onError(@NonNull NativeProgressReporter progress, @NonNull NativeInstantError error);
}
