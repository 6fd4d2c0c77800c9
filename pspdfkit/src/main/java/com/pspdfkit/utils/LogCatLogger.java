package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes log messages to Logcat.
 */
public class LogCatLogger implements PdfLog.Logger {

    @Override
    public boolean isLogged(int priority, @NonNull String tag) {
        return true;
    }

    @Override
    public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        // The message already holds the stack trace of the throwable.
        Log.println(priority, tag, message);
    }
}
