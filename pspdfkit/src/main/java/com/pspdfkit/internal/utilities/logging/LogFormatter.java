/*
 * Builds log text from a format string, its arguments and an optional throwable's stack trace.
 */
package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class LogFormatter {

    @NonNull
    public static String format(@NonNull String msg, @NonNull Object... args) {
        return String.format(Locale.getDefault(), msg, args);
    }

    @NonNull
    public static String format(@Nullable Throwable throwable, @Nullable String message, @NonNull Object[] args) {
        // With a message, the arguments are applied only if there are any, and the stack trace is
        // then added on a new line. With no message, only the stack trace is returned.
        if (message != null) {
            if (args.length > 0) {
                message = format(message, args);
            }

            if (throwable != null) {
                message += "\n" + Log.getStackTraceString(throwable);
            }
        } else {
            message = Log.getStackTraceString(throwable);
        }
        return message;
    }
}
