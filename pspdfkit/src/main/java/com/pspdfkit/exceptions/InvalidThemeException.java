package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

/**
 * Thrown when the theme of a context lacks what the viewer needs.
 */
public class InvalidThemeException extends PSPDFKitException {

    public InvalidThemeException(@NonNull String message) {
        super(message);
    }
}
