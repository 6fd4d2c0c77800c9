// Stand-in for the native PDF core: makes threads for the core; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativePlatformThreads {
    public abstract void createThread(@NonNull String name, @NonNull NativeThreadFunc threadFunc, @NonNull NativeThreadPriority priority);

    public abstract Boolean isMainThread();
}
