/*
 * Logcat logger that keeps only messages the base logger accepts at DEBUG priority or above,
 * dropping VERBOSE.
 */
package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.LogCatLogger;

public class DefaultDebugLogger extends LogCatLogger {

    @Override
    public final boolean isLogged(int priority, @NonNull String tag) {
        return super.isLogged(priority, tag) && priority >= Log.DEBUG;
    }
}
