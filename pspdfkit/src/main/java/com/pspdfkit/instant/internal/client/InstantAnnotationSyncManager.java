/*
 * Connects native Instant sync callbacks to an RxJava progress stream and to the document
 * delegate's notifications. A caller subscribes to syncAnnotationsAsync, which starts a native
 * sync with a hint. Native callbacks then attach a progress observer to the transfer's reporter
 * and apply server changes under locks. When a cycle finishes or fails, the current progress
 * subject is terminated and replaced with a fresh one. The subject, reporter and observer are
 * mutable state shared by these callbacks, and a recoverable failure starts a new sync at once.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantSyncException;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.document.InternalInstantPdfDocument;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicatorChanges;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestHint;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;
import com.pspdfkit.instant.internal.utilities.HelpersKt;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashSet;

public final class InstantAnnotationSyncManager implements AnnotationSyncDelegate {

    /**
     * Sent as the last item before completion on a successful sync, so subscribers end on 100 with
     * the final flag set.
     */
    private static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);

    /**
     * Not final because a terminated PublishSubject cannot emit again, so resetSyncProgress swaps
     * in a new one after each finish or failure; subscribers only see the cycle whose subject they
     * captured.
     */
    @NonNull
    private PublishSubject<InstantProgress> instantProgressPublishSubject = PublishSubject.create();

    @NonNull
    private final InternalInstantPdfDocument document;

    @NonNull
    private final InternalInstantDocumentDescriptor instantDocumentDescriptor;

    @NonNull
    private final InstantDocumentDelegate documentDelegate;

    /**
     * The transfer this manager is tracking; set in didBeginTransfer and cleared in
     * resetSyncProgress together with progressObserver.
     */
    @Nullable
    private NativeProgressReporter progressReporter;

    @Nullable
    private NativeProgressObserver progressObserver;

    /**
     * Registers itself with the document delegate, so native sync callbacks reach this instance
     * once construction ends.
     */
    public InstantAnnotationSyncManager(@NonNull InternalInstantPdfDocument document) {
        this.document = document;
        this.instantDocumentDescriptor = document.getInstantDocumentDescriptor().getInternal();

        this.documentDelegate = this.instantDocumentDescriptor.getDocumentDelegate();
        this.documentDelegate.setAnnotationSyncDelegate(this);
    }

    /**
     * Maps the native error code to the public error code and keeps the native message and
     * underlying error.
     */
    @NonNull
    private static InstantSyncException getAnnotationSyncException(@NonNull NativeInstantError nativeInstantError) {
        return new InstantSyncException(NativeConverters.convertNativeErrorCodeToInstantErrorCode(nativeInstantError.getCode()),
                nativeInstantError.getMessage(), nativeInstantError.getUnderlyingError());
    }

    /**
     * Triggers syncing annotations to the server.
     * Sync is started by the subscription to the returned Publisher.
     *
     * @param isPushingChanges   Whether the native layer should be asked to push recent annotation changes to the server
     * @param recentLiveUpdatePush Whether the native layer should keep listening for server updates.
     *
     * @return The sync progress
     */
    @NonNull
    public Flowable<InstantProgress> syncAnnotationsAsync(
            final boolean isPushingChanges,
            final boolean recentLiveUpdatePush) {
        // Deferred so nothing starts until subscription. Each subscriber takes the subject that is
        // current before its sync starts, since the sync may end and replace it at once.
        return Flowable.defer(() -> {
            // Captured before starting, because a synchronous failure inside startAnnotationSync
            // replaces the field with a new subject.
            final PublishSubject<InstantProgress> progressSubject = instantProgressPublishSubject;
            startAnnotationSync(isPushingChanges, recentLiveUpdatePush);
            return progressSubject.toFlowable(BackpressureStrategy.LATEST);
        });
    }

    private void startAnnotationSync(boolean isPushingChanges, boolean recentLiveUpdatePush) {
        // The push flag wins over the listen flag, which wins over the default: (true, true) gives
        // PUSH_CHANGES, (false, true) gives LISTEN_FOR_UPDATES, and (false, false) gives
        // FETCH_UPDATES.
        NativeSyncRequestHint hint = NativeSyncRequestHint.FETCH_UPDATES;

        if (recentLiveUpdatePush) {
            hint = NativeSyncRequestHint.LISTEN_FOR_UPDATES;
        }

        if (isPushingChanges) {
            hint = NativeSyncRequestHint.PUSH_CHANGES;
        }

        // Holds the same annotation provider monitor that applySyncChanges takes, so starting a
        // sync cannot interleave with local changes being pushed or server changes being applied.
        synchronized (document.getAnnotationProvider()) {
            final NativeInstantError error = instantDocumentDescriptor.getNativeServerDocumentLayer().startSyncingWithHint(hint);
            if (error != null) {
                // An immediate start error goes through the normal failure path, which errors the
                // current subject and, for recoverable codes, calls this method again.
                didFailSyncing(instantDocumentDescriptor.getNativeServerDocumentLayer(), error);
            }
        }
    }

    @Override
    public void didBeginSyncCycle(NativeServerDocumentLayer nativeServerDocumentLayer) {
        documentDelegate.notifySyncStarted();
    }

    /**
     * Synchronized with resetSyncProgress so the reporter and observer pair is replaced as one
     * unit.
     */
    @Override
    public synchronized void didBeginTransfer(
            @NonNull NativeServerDocumentLayer nativeServerDocumentLayer,
            @NonNull NativeSyncRequestType newRequest,
            @Nullable NativeProgressReporter oldProgressReporter,
            @NonNull NativeProgressReporter newProgressReporter) {

        // Progress reporter should either be the one we're working with, or null.
        if (progressReporter != null && progressReporter != oldProgressReporter) {
            // Only a transfer that continues from the tracked reporter is adopted. If the tracked
            // reporter is A and the native old reporter is B, nothing changes; with no tracked
            // reporter, any transfer is adopted.
            return;
        }

        progressReporter = newProgressReporter;
        // The observer is bound to the subject that is current now, so its progress goes to the
        // subscribers of this cycle.
        progressObserver = new AnnotationSyncProgressObserver(instantProgressPublishSubject);
        newProgressReporter.addObserver(progressObserver);

        // Listen-for-changes requests are not reported as document state changes.
        if (newRequest != NativeSyncRequestType.LISTEN_FOR_CHANGES) {
            documentDelegate.notifyDocumentStateChanged();
        }
    }

    @Override
    public void didBeginReceivingData(NativeServerDocumentLayer nativeServerDocumentLayer) {
        documentDelegate.notifyDocumentStateChanged();
    }

    @Override
    public void wantsToApplyChanges(
            @NonNull NativeServerDocumentLayer nativeServerDocumentLayer,
            @NonNull NativeServerChangeApplicator changeApplicator) {

        // The rendering write lock keeps readers out while annotations change; the finally block
        // releases it even if applying throws.
        document.getRenderingLock().writeLock().lock();
        try {
            applySyncChanges(changeApplicator);
        } finally {
            document.getRenderingLock().writeLock().unlock();
        }

        final InternalInstantDocumentDescriptor internalDocumentDescriptor = instantDocumentDescriptor;

        // Read after the lock is released and passed to native code, which decides whether to keep
        // listening after the refresh.
        boolean isListeningToServerChanges = this.document.isListeningToServerChanges();
        internalDocumentDescriptor.getNativeServerDocumentLayer().didRefreshAfterApplyingChanges(changeApplicator, isListeningToServerChanges);
    }

    @Override
    public void didFailSyncing(@NonNull NativeServerDocumentLayer nativeServerDocumentLayer,
                               @NonNull NativeInstantError nativeError) {
        // We convert all errors to InstantSyncException
        final InstantSyncException exception = InstantAnnotationSyncManager.getAnnotationSyncException(nativeError);

        // The error must go to the current subject before resetSyncProgress, because after the
        // reset the field points at the fresh subject.
        instantProgressPublishSubject.onError(exception);

        resetSyncProgress();

        documentDelegate.notifySyncError(exception);
        // Listeners are notified before any retry starts, so they see this failure before the next
        // cycle's callbacks.
        documentDelegate.notifyDocumentStateChanged();

        // When syncing fails with an unrecoverable error, we do not retry the sync.
        // Otherwise, we retry the sync immediately.
        if (HelpersKt.shouldErrorPreventServerSync(exception.getErrorCode())) {
            // Unrecoverable codes only log and do not restart; any other code restarts without
            // pushing, listening only if the document is listening.
            PdfLog.e("Instant", "Failed sync. ID: %s; Message: %s", exception.getErrorCode().name(), exception.getMessage());
        } else {
            // Start another sync.
            startAnnotationSync(false, document.isListeningToServerChanges());
        }
    }

    @Override
    public void didFinishSyncing(@NonNull NativeServerDocumentLayer nativeServerDocumentLayer) {
        // The final state is emitted and the subject completed before the reset, which gives the
        // next sync a fresh subject.
        instantProgressPublishSubject.onNext(PROGRESS_FINAL_STATE);
        instantProgressPublishSubject.onComplete();

        resetSyncProgress();

        documentDelegate.notifySyncFinished();
        documentDelegate.notifyDocumentStateChanged();
    }

    private void applySyncChanges(@NonNull NativeServerChangeApplicator changeApplicator) {
        // Local dirty changes are written to the core before the applicator merges server changes,
        // and the whole step runs under the monitor that startAnnotationSync also takes.
        synchronized (document.getAnnotationProvider()) {
            // First, push all local changes.
            document.getAnnotationProvider().syncDirtyChangesToCore();

            // Then, apply server changes.
            final NativeServerChangeApplicatorChanges changes = changeApplicator.apply();

            // Finally, refresh local annotation cache.
            final HashSet<Integer> invalidatedPages = changes.getInvalidatedPages();
            // A null set means no pages need a refresh; otherwise only the listed pages are
            // reloaded into the annotation cache.
            if (invalidatedPages != null) {
                document.getAnnotationProvider().refreshCachedAnnotationsForPages(invalidatedPages);
            }
        }
    }

    /**
     * The subject is replaced even when no transfer began, such as when startSyncingWithHint fails
     * immediately; the observer is detached only when both fields are set.
     */
    private synchronized void resetSyncProgress() {
        if (progressReporter != null && progressObserver != null) {
            progressReporter.removeObserver(progressObserver);
            progressReporter = null;
            progressObserver = null;
        }

        instantProgressPublishSubject = PublishSubject.create();
    }

    /**
     * Turns native progress callbacks into onNext calls on one fixed observer and leaves terminal
     * events to the delegate callbacks.
     */
    private static class AnnotationSyncProgressObserver extends NativeProgressObserver {

        @NonNull
        private final Observer<InstantProgress> progressObserver;

        private AnnotationSyncProgressObserver(@NonNull Observer<InstantProgress> progressObserver) {
            this.progressObserver = progressObserver;
        }

        @Override
        public void onProgress(@NonNull NativeProgressReporter progress) {
            // The int cast narrows the native progress value before it goes into InstantProgress.
            progressObserver.onNext(new InstantProgress((int) progress.getCurrentProgress(), progress.isInFinalState()));
        }

        @Override
        public void onSuccess(@NonNull NativeProgressReporter progress) {
            // Success is reported through didFinishSyncing.
        }

        @Override
        public void onCancellation(@NonNull NativeProgressReporter progress) {
            // Cancellation is not reported.
        }

        @Override
        public void onError(@NonNull NativeProgressReporter progress, @NonNull NativeInstantError error) {
            // Errors are reported through didFailSyncing.
        }
    }
}
