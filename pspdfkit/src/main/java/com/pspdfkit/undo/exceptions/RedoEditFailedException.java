/*
 * Reports that redoing an edit failed, through the SDK's base exception, with a message and, in
 * the second constructor, the underlying cause.
 */
package com.pspdfkit.undo.exceptions;

import androidx.annotation.NonNull;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * Thrown when an edit cannot be redone.
 */
public class RedoEditFailedException extends PSPDFKitException {

    public RedoEditFailedException(@NonNull String message) {
        super(message);
    }

    public RedoEditFailedException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
