// Stand-in for the native PDF core: receives log lines; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NativePlatformLogger {
    public abstract void log(@NonNull NativeLoggingLevel level, @Nullable String tag, @Nullable String line);
}
