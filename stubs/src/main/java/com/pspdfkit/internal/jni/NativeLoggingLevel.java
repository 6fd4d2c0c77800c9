// Stand-in for the native PDF core: log levels.
package com.pspdfkit.internal.jni;

public enum NativeLoggingLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    CRITICAL
}
