/*
 * Signals that processing a document failed, carrying a message and, through the second
 * constructor, the underlying exception that caused it.
 */
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * Thrown when processing a document fails.
 */
public class PdfProcessorException extends PSPDFKitException {

    public PdfProcessorException(@NonNull String message) {
        super(message);
    }

    public PdfProcessorException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
