/*
 * Defines the unchecked base exception of the SDK, whose three constructors hand a message, a
 * cause or both straight to RuntimeException.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

/**
 * Base of the SDK's runtime exceptions.
 */
public class PSPDFKitException extends RuntimeException {

    public PSPDFKitException(@NonNull String message) {
        super(message);
    }

    public PSPDFKitException(@NonNull Throwable cause) {
        super(cause);
    }

    public PSPDFKitException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
