// Stand-in for the native PDF core: process-wide services; memory notifications need no work here.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeNativeServices {
    private NativeNativeServices() {
    }

    /** This stand-in keeps no caches of its own to trim beyond what the garbage collector frees. */
    public static void memoryNotification(@NonNull NativeMemoryNotificationLevel level) {
    }
}
