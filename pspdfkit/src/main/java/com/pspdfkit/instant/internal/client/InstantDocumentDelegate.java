/*
 * Receives the callbacks of one server document layer and routes them. Sync-cycle callbacks go to
 * the annotation sync delegate and asset callbacks to the asset sync delegate, and each is dropped
 * while its delegate is null. Authentication results and the notify methods reach the document
 * listeners, stored wrapped in a main-thread delegate, and nothing reaches them until setDocument
 * has been called.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.assets.AssetSyncDelegate;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeAsset;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeInstantJWT;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayerDelegate;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;
import com.pspdfkit.instant.internal.listeners.InstantDocumentListenerMainThreadDelegate;
import com.pspdfkit.instant.listeners.InstantDocumentListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the callbacks of a server document layer: sync callbacks go to the annotation sync
 * delegate, asset callbacks to the asset sync delegate, and the document's listeners hear of
 * syncs, state changes and authentications on the main thread.
 */
public final class InstantDocumentDelegate extends NativeServerDocumentLayerDelegate {

    /**
     * Holds wrapped listeners; iteration runs over a snapshot, so a listener added or removed
     * during a notification affects only later ones.
     */
    @NonNull private final CopyOnWriteArrayList<InstantDocumentListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until InternalInstantPdfDocument.open sets it after building the document.
     */
    @Nullable private InstantPdfDocument document;

    @Nullable private AnnotationSyncDelegate annotationSyncDelegate;

    @Nullable private AssetSyncDelegate assetSyncDelegate;

    public void setDocument(@NonNull InstantPdfDocument document) {
        this.document = document;
    }

    public void setAnnotationSyncDelegate(@Nullable AnnotationSyncDelegate annotationSyncDelegate) {
        this.annotationSyncDelegate = annotationSyncDelegate;
    }

    public void setAssetSyncDelegate(@Nullable AssetSyncDelegate assetSyncDelegate) {
        // Replaces the previous delegate; passing null sends asset callbacks nowhere.
        this.assetSyncDelegate = assetSyncDelegate;
    }

    public void addInstantDocumentListener(@NonNull InstantDocumentListener listener) {
        // Each listener is wrapped before storing, so deduplication here and removal below work
        // only as far as the wrapper's equality follows the listener it wraps.
        listeners.addIfAbsent(new InstantDocumentListenerMainThreadDelegate(listener));
    }

    public void removeInstantDocumentListener(@NonNull InstantDocumentListener listener) {
        // A fresh wrapper is built for the lookup, so it finds the stored one only if the two
        // compare equal.
        listeners.remove(new InstantDocumentListenerMainThreadDelegate(listener));
    }

    public void notifySyncStarted() {
        // Before setDocument these notifications are dropped, since every listener call is given
        // the document.
        if (document == null) return;
        for (InstantDocumentListener listener : listeners) {
            listener.onSyncStarted(document);
        }
    }

    public void notifySyncFinished() {
        if (document == null) return;
        for (InstantDocumentListener listener : listeners) {
            listener.onSyncFinished(document);
        }
    }

    public void notifySyncError(@NonNull InstantException exception) {
        if (document == null) return;
        for (InstantDocumentListener listener : listeners) {
            listener.onSyncError(document, exception);
        }
    }

    public void notifyDocumentStateChanged() {
        if (document == null) return;
        for (InstantDocumentListener listener : listeners) {
            // The state is read from the document once per listener, so later listeners in the
            // loop may see a newer state than earlier ones.
            listener.onDocumentStateChanged(document, document.getDocumentState());
        }
    }

    @Override
    public void didBeginSyncCycle(@NonNull NativeServerDocumentLayer layer) {
        // Sync-cycle callbacks are forwarded unchanged; none of them notifies the document
        // listeners here.
        if (annotationSyncDelegate != null) annotationSyncDelegate.didBeginSyncCycle(layer);
    }

    @Override
    public void didBeginTransfer(@NonNull NativeServerDocumentLayer layer, @NonNull NativeSyncRequestType newRequest,
                                 @Nullable NativeProgressReporter oldProgressReporter, @NonNull NativeProgressReporter newProgressReporter) {
        if (annotationSyncDelegate != null) {
            annotationSyncDelegate.didBeginTransfer(layer, newRequest, oldProgressReporter, newProgressReporter);
        }
    }

    @Override
    public void didBeginReceivingData(@NonNull NativeServerDocumentLayer layer) {
        if (annotationSyncDelegate != null) annotationSyncDelegate.didBeginReceivingData(layer);
    }

    @Override
    public void wantsToApplyChanges(@NonNull NativeServerDocumentLayer layer, @NonNull NativeServerChangeApplicator changeApplicator) {
        if (annotationSyncDelegate != null) annotationSyncDelegate.wantsToApplyChanges(layer, changeApplicator);
    }

    @Override
    public void didFailSyncing(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError error) {
        if (annotationSyncDelegate != null) annotationSyncDelegate.didFailSyncing(layer, error);
    }

    @Override
    public void didFinishSyncing(@NonNull NativeServerDocumentLayer layer) {
        if (annotationSyncDelegate != null) annotationSyncDelegate.didFinishSyncing(layer);
    }

    @Override
    public void didFinishAuthenticating(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantJWT jwt) {
        if (document == null) return;
        for (InstantDocumentListener listener : listeners) {
            // Listeners get the raw token string, not the native object.
            listener.onAuthenticationFinished(document, jwt.rawValue());
        }
    }

    @Override
    public void didFailAuthenticating(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError error) {
        if (document == null) return;
        // The native error is converted once and the same exception goes to every listener.
        final InstantException exception = NativeConverters.convertNativeInstantErrorToInstantException(error);
        for (InstantDocumentListener listener : listeners) {
            listener.onAuthenticationFailed(document, exception);
        }
    }

    @Override
    public void didBeginLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier,
                                     @NonNull NativeProgressReporter progressReporter) {
        // Asset callbacks do not depend on a document being set; they need only the asset sync
        // delegate.
        if (assetSyncDelegate != null) assetSyncDelegate.didBeginLoadingAsset(layer, assetIdentifier, progressReporter);
    }

    @Override
    public void didFinishLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull NativeAsset asset) {
        if (assetSyncDelegate != null) assetSyncDelegate.didFinishLoadingAsset(layer, asset);
    }

    @Override
    public void didFailLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier,
                                    @NonNull NativeInstantError error) {
        if (assetSyncDelegate != null) assetSyncDelegate.didFailLoadingAsset(layer, assetIdentifier, error);
    }
}
