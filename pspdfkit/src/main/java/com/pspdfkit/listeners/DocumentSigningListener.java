package com.pspdfkit.listeners;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Notified of the outcome of signing a document.
 */
public interface DocumentSigningListener {

    /** The signed document was written to {@code signedDocumentUri}. */
    void onDocumentSigned(@NonNull Uri signedDocumentUri);

    void onDocumentSigningError(@NonNull Throwable error);

    void onSigningCancelled();
}
