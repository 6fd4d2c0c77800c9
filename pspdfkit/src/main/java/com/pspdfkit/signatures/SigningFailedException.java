package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * This exception is being thrown when signing the document fails unexpectedly.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class SigningFailedException extends PSPDFKitException {

    /**
     * null whenever one of the two unknown-cause constructors was used.
     */
    @Nullable
    private final SigningStatus reason;

    @Nullable
    private final String diagnosticMessage;

    /**
     * Creates an exception with an unknown failure reason.
     */
    public SigningFailedException(@NonNull String message) {
        // Only a message is kept. reason and diagnosticMessage stay null.
        super(message);
        this.reason = null;
        this.diagnosticMessage = null;
    }

    /**
     * Creates an exception with an unknown failure reason.
     */
    public SigningFailedException(@NonNull Throwable reason) {
        // The throwable is handed to the superclass. No known reason is recorded.
        super(reason);
        this.reason = null;
        this.diagnosticMessage = null;
    }

    /**
     * @param reason            indicating a known exception cause.
     * @param diagnosticMessage additional diagnostic information, may be `null`.
     */
    public SigningFailedException(@NonNull SigningStatus reason, @Nullable String diagnosticMessage) {
        // The message includes only the reason, not the diagnostic text. A null reason throws
        // NullPointerException here, before any field is assigned.
        super("Signing failed: " + reason.toString());
        this.reason = reason;
        this.diagnosticMessage = diagnosticMessage;
    }

    /**
     * The known failure reason. `null` if the failure reason is unknown.
     *
     * @return The reason or `null` if it is unknown.
     */
    @Nullable
    public SigningStatus getReason() {
        return reason;
    }

    /**
     * Additional diagnostic information about the failure.
     *
     * @return The diagnostic message or `null` if there is none.
     */
    @Nullable
    public String getDiagnosticMessage() {
        return diagnosticMessage;
    }
}
