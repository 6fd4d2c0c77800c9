// Stand-in for the native PDF core: facts about the device the core runs on, and the thread and
// log handlers the SDK gives the core at start-up.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PSPDFKitNative {
    @Nullable private static NativePlatformThreads platformThreads;
    @Nullable private static NativePlatformLogger platformLogger;

    private PSPDFKitNative() {
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The core makes its threads through this handler. */
    public static synchronized void setPlatformThreads(@NonNull NativePlatformThreads threads) {
        platformThreads = threads;
    }

    /** The core writes its log lines to this handler. */
    public static synchronized void setPlatformLogger(@NonNull NativePlatformLogger logger) {
        platformLogger = logger;
    }
}
