/*
 * Receives log lines from the native layer through NativePlatformLogger and forwards each one to
 * PdfLog at the matching Android priority.
 */
package com.pspdfkit.internal.utilities.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeLoggingLevel;
import com.pspdfkit.internal.jni.NativePlatformLogger;
import com.pspdfkit.utils.PdfLog;

public class CoreLogHandler extends NativePlatformLogger {

    public CoreLogHandler() {
    }

    @Override
    public void log(@NonNull NativeLoggingLevel level, @Nullable String tag, @Nullable String line) {
        // When native code supplies no tag, the line is logged under the general PSPDFKit tag.
        tag = tag == null ? LogTag.PSPDFKIT : tag;
        switch (level) {
            // CRITICAL has no level of its own here and is logged at error priority, the same as
            // ERROR.
            case CRITICAL:
            case ERROR:
                PdfLog.e(tag, line);
                break;
            case WARN:
                PdfLog.w(tag, line);
                break;
            case INFO:
                PdfLog.i(tag, line);
                break;
            case DEBUG:
                PdfLog.d(tag, line);
                break;
            case TRACE:
                PdfLog.v(tag, line);
                break;
        }
    }
}
