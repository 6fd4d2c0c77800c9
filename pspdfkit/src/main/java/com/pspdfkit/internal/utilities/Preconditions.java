package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.BuildConfig;
import com.pspdfkit.utils.PdfLog;

/**
 * Argument and state checks used at the entry of public and internal methods.
 */
public final class Preconditions {

    private static final String LOG_TAG = "Preconditions";

    private Preconditions() {
    }

    /**
     * Throws {@link IllegalArgumentException} if the argument is null; otherwise returns it.
     */
    @NonNull
    public static <T> T requireArgumentNotNull(@Nullable T argument, @NonNull String argumentName) {
        return requireArgumentNotNull(argument, argumentName, "Argument '" + argumentName + "' may not be null.");
    }

    /**
     * Throws {@link IllegalArgumentException} with the given message if the argument is null.
     */
    @NonNull
    public static <T> T requireArgumentNotNull(@Nullable T argument, @NonNull String argumentName, @NonNull String message) {
        if (argument == null) {
            throw new IllegalArgumentException(message);
        }
        return argument;
    }

    /**
     * Throws {@link NullPointerException} with the given message if the value is null.
     */
    @NonNull
    public static <T> T requireNotNull(@Nullable T value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Throws {@link IllegalStateException} with the given message if the state is false.
     */
    public static void requireState(boolean state, @NonNull String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Debug builds throw the exception; release builds only log it.
     */
    public static void throwIfDebug(@NonNull RuntimeException exception) {
        if (BuildConfig.DEBUG) {
            throw exception;
        }
        PdfLog.e(LOG_TAG, exception, "Check failed; ignored in release builds.");
    }

    /**
     * Evaluates the condition only in debug builds, where a false result throws {@link AssertionError}.
     */
    public static void assertThat(@NonNull Condition condition) {
        if (BuildConfig.DEBUG && !condition.isMet()) {
            throw new AssertionError("Assertion failed.");
        }
    }

    /** A condition evaluated lazily by {@link #assertThat(Condition)}. */
    public interface Condition {
        boolean isMet();
    }
}
