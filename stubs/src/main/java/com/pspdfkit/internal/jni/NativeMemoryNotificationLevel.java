// Stand-in for the native PDF core: memory pressure levels.
package com.pspdfkit.internal.jni;

public enum NativeMemoryNotificationLevel {
    WARNING,
    CRITICAL
}
