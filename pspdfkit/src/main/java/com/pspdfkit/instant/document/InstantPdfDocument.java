package com.pspdfkit.instant.document;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.listeners.InstantDocumentListener;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;

/**
 * A document whose annotations are synced with an Instant server.
 */
public interface InstantPdfDocument extends PdfDocument {

    @NonNull
    InstantDocumentDescriptor getInstantDocumentDescriptor();

    @NonNull
    InstantDocumentState getDocumentState();

    /**
     * Pushes the local annotation changes and fetches the server's; the sync starts on
     * subscription.
     */
    @NonNull
    Flowable<InstantProgress> syncAnnotationsAsync();

    /** Whether changes pushed by others are fetched as they come. */
    void setListenToServerChanges(boolean listenToServerChanges);

    boolean isListeningToServerChanges();

    /** Swaps the token of the document for a new one; fails when the server refuses it. */
    @NonNull
    Completable reauthenticateWithJwtAsync(@NonNull String jwt);

    void addInstantDocumentListener(@NonNull InstantDocumentListener listener);

    void removeInstantDocumentListener(@NonNull InstantDocumentListener listener);
}
