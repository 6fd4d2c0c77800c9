/*
 * Carries an Instant error code and an optional underlying error text along with the message; the
 * two-argument constructor leaves the underlying error null.
 */
package com.pspdfkit.instant.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * An Instant error, with its code and, where known, the error underneath it.
 */
public class InstantException extends PSPDFKitException {

    @NonNull private final InstantErrorCode errorCode;

    /**
     * A plain string rather than a Throwable, so it is not the exception's cause, and these
     * constructors leave getCause null.
     */
    @Nullable private final String underlyingError;

    public InstantException(@NonNull InstantErrorCode errorCode, @NonNull String message) {
        this(errorCode, message, null);
    }

    public InstantException(@NonNull InstantErrorCode errorCode, @NonNull String message, @Nullable String underlyingError) {
        super(message);
        this.errorCode = errorCode;
        this.underlyingError = underlyingError;
    }

    @NonNull
    public InstantErrorCode getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getUnderlyingError() {
        return underlyingError;
    }
}
