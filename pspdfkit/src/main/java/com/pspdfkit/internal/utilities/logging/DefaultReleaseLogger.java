/*
 * Logcat logger that keeps only messages the base logger accepts at INFO priority or above,
 * dropping VERBOSE and DEBUG.
 */
package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.LogCatLogger;

public class DefaultReleaseLogger extends LogCatLogger {

    @Override
    public final boolean isLogged(int priority, @NonNull String tag) {
        return super.isLogged(priority, tag) && priority >= Log.INFO;
    }
}
