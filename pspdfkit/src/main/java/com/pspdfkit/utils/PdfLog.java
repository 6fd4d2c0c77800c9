/*
 * Routes SDK log calls to a list of loggers. Each priority has a pair of overloads, with and
 * without a throwable, that funnel into the private log method. That method asks each logger
 * through isLogged whether it wants the priority and tag. It formats the message lazily through
 * LogFormatter, and only once. It then hands the same string and the raw throwable to every logger
 * that accepts. The list starts with a single logger, chosen in the static initializer. The
 * MessageProvider overload of v skips formatting and builds the text itself.
 */
package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.BuildConfig;
import com.pspdfkit.internal.utilities.logging.DefaultDebugLogger;
import com.pspdfkit.internal.utilities.logging.DefaultReleaseLogger;
import com.pspdfkit.internal.utilities.logging.LogFormatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log. Messages are formatted like {@link String#format} and handed to every
 * {@link Logger} that wants their priority and tag (by default a Logcat logger).
 */
public final class PdfLog {

    /** Receives log messages. */
    public interface Logger {
        boolean isLogged(int priority, @NonNull String tag);

        void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable);
    }

    /** Builds a message only when it is logged. */
    public interface MessageProvider {
        @NonNull String getMessage();
    }

    /**
     * A CopyOnWriteArrayList lets each loop below iterate over a snapshot, so a change to the list
     * from another thread during a log call neither throws nor affects that call.
     */
    private static final List<Logger> loggers = new CopyOnWriteArrayList<>();

    static {
        // The build flag picks which default logger is installed when the class loads:
        // DefaultDebugLogger in debug builds, DefaultReleaseLogger otherwise.
        loggers.add(BuildConfig.DEBUG ? new DefaultDebugLogger() : new DefaultReleaseLogger());
    }

    private PdfLog() {
    }

    public static void v(@NonNull String tag, @Nullable String message, @NonNull Object... args) {
        log(Log.VERBOSE, tag, null, message, args);
    }

    public static void v(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @NonNull Object... args) {
        log(Log.VERBOSE, tag, throwable, message, args);
    }

    /**
     * Unlike the formatted overloads, this one passes no throwable and calls getMessage inside the
     * loop. A provider therefore builds its text once per accepting logger, and never when no
     * logger accepts verbose for this tag.
     */
    public static void v(@NonNull String tag, @NonNull MessageProvider messageProvider) {
        for (Logger logger : loggers) {
            if (logger.isLogged(Log.VERBOSE, tag)) {
                logger.log(Log.VERBOSE, tag, messageProvider.getMessage(), null);
            }
        }
    }

    public static void d(@NonNull String tag, @Nullable String message, @NonNull Object... args) {
        log(Log.DEBUG, tag, null, message, args);
    }

    public static void d(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @NonNull Object... args) {
        log(Log.DEBUG, tag, throwable, message, args);
    }

    public static void i(@NonNull String tag, @Nullable String message, @NonNull Object... args) {
        log(Log.INFO, tag, null, message, args);
    }

    public static void i(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @NonNull Object... args) {
        log(Log.INFO, tag, throwable, message, args);
    }

    public static void w(@NonNull String tag, @Nullable String message, @NonNull Object... args) {
        log(Log.WARN, tag, null, message, args);
    }

    public static void w(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @NonNull Object... args) {
        log(Log.WARN, tag, throwable, message, args);
    }

    public static void e(@NonNull String tag, @Nullable String message, @NonNull Object... args) {
        log(Log.ERROR, tag, null, message, args);
    }

    public static void e(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @NonNull Object... args) {
        log(Log.ERROR, tag, throwable, message, args);
    }

    /**
     * message may be null and args may be empty; both go to LogFormatter as they are, together
     * with the throwable.
     */
    private static void log(int priority, @NonNull String tag, @Nullable Throwable throwable,
                            @Nullable String message, @NonNull Object[] args) {
        String formatted = null;
        for (Logger logger : loggers) {
            if (!logger.isLogged(priority, tag)) continue;
            // Formatted once, and only when some logger takes the message.
            if (formatted == null) {
                formatted = LogFormatter.format(throwable, message, args);
            }
            // Every accepting logger receives the same formatted string and also the throwable
            // itself, so a logger may use either one.
            logger.log(priority, tag, formatted, throwable);
        }
    }
}
