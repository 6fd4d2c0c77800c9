/*
 * Declares the callbacks through which an InstantPdfDocument reports authentication results, the
 * start, failure and end of a sync, changes of its state, corruption and invalidation. Each
 * callback gets the document it concerns as its first argument, so one listener can serve several
 * documents at once. An implementation must provide all eight methods, or extend
 * SimpleInstantDocumentListener and override only the ones it needs.
 */
package com.pspdfkit.instant.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;

/**
 * Told about the syncs and authentications of an Instant document.
 */
public interface InstantDocumentListener {

    void onAuthenticationFailed(@NonNull InstantPdfDocument instantDocument, @NonNull InstantException ex);

    void onAuthenticationFinished(@NonNull InstantPdfDocument instantDocument, @NonNull String validJwt);

    void onSyncStarted(@NonNull InstantPdfDocument instantDocument);

    void onSyncError(@NonNull InstantPdfDocument instantDocument, @NonNull InstantException ex);

    void onSyncFinished(@NonNull InstantPdfDocument instantDocument);

    void onDocumentStateChanged(@NonNull InstantPdfDocument instantDocument, @NonNull InstantDocumentState state);

    void onDocumentCorrupted(@NonNull InstantPdfDocument instantDocument);

    void onDocumentInvalidated(@NonNull InstantPdfDocument instantDocument);
}
