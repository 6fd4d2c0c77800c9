/*
 * Reports that undoing an edit failed, through the SDK's base exception, with a message and, in
 * the second constructor, the underlying cause.
 */
package com.pspdfkit.undo.exceptions;

import androidx.annotation.NonNull;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * Thrown when an edit cannot be undone.
 */
public class UndoEditFailedException extends PSPDFKitException {

    public UndoEditFailedException(@NonNull String message) {
        super(message);
    }

    public UndoEditFailedException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
