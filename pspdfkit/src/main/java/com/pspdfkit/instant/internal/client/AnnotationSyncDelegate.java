package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;

/**
 * Receives sync lifecycle callbacks from the native server document layer. Implementations get the
 * layer that raised each event, so one delegate can tell which layer a callback belongs to.
 */
public interface AnnotationSyncDelegate {

    /**
     * Called when the server started a sync cycle.
     */
    void didBeginSyncCycle(NativeServerDocumentLayer documentLayer);

    /**
     * Called when the server begins to transfer data.
     */
    void didBeginTransfer(
            @NonNull final NativeServerDocumentLayer documentLayer,
            @NonNull final NativeSyncRequestType newRequest,
            @Nullable final NativeProgressReporter oldProgressReporter,
            @NonNull final NativeProgressReporter newProgressReporter
    );

    /**
     * Called when the server started to receive data from the Instant backend.
     */
    void didBeginReceivingData(NativeServerDocumentLayer documentLayer);

    /**
     * Called when the server wants to apply the current changes.
     */
    void wantsToApplyChanges(@NonNull final NativeServerDocumentLayer documentLayer, @NonNull final NativeServerChangeApplicator changeApplicator);

    /**
     * Called when syncing finished with an error.
     */
    void didFailSyncing(@NonNull final NativeServerDocumentLayer documentLayer, @NonNull final NativeInstantError error);

    /**
     * Called when syncing did finish successfully.
     */
    void didFinishSyncing(@NonNull final NativeServerDocumentLayer documentLayer);

}
