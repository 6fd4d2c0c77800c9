/*
 * Gives each InstantDocumentListener callback an empty body, so a subclass overrides only the
 * events it handles and inherits no-ops for the rest. No state is kept and nothing is forwarded,
 * so calling super from an override has no effect.
 */
package com.pspdfkit.instant.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;

/**
 * An {@link InstantDocumentListener} that does nothing; override the callbacks you need.
 */
public class SimpleInstantDocumentListener implements InstantDocumentListener {

    /**
     * Authentication and sync failures are dropped here unless a subclass overrides the callback;
     * nothing is logged or rethrown.
     */
    @Override
    public void onAuthenticationFailed(@NonNull InstantPdfDocument instantDocument, @NonNull InstantException ex) {
    }

    @Override
    public void onAuthenticationFinished(@NonNull InstantPdfDocument instantDocument, @NonNull String validJwt) {
    }

    @Override
    public void onSyncStarted(@NonNull InstantPdfDocument instantDocument) {
    }

    @Override
    public void onSyncError(@NonNull InstantPdfDocument instantDocument, @NonNull InstantException ex) {
    }

    @Override
    public void onSyncFinished(@NonNull InstantPdfDocument instantDocument) {
    }

    @Override
    public void onDocumentStateChanged(@NonNull InstantPdfDocument instantDocument, @NonNull InstantDocumentState state) {
    }

    @Override
    public void onDocumentCorrupted(@NonNull InstantPdfDocument instantDocument) {
    }

    @Override
    public void onDocumentInvalidated(@NonNull InstantPdfDocument instantDocument) {
    }
}
