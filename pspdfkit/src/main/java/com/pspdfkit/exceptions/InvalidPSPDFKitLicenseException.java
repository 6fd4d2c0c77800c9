package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

/**
 * Thrown when an operation needs a feature that the license does not grant.
 */
public class InvalidPSPDFKitLicenseException extends PSPDFKitException {

    public InvalidPSPDFKitLicenseException(@NonNull String message) {
        super(message);
    }
}
