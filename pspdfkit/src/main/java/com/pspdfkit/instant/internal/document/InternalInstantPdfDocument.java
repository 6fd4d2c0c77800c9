/*
 * Opens the PDF held by a server document layer and exposes Instant operations on it. open builds
 * the descriptor, which registers the document delegate with the layer. It then builds the
 * document and hands it to that delegate, so listeners can be notified. Annotation syncs go
 * through the sync manager and reauthentication through the authentication helper. Listener
 * registration and document state go through the layer and its delegate.
 */
package com.pspdfkit.instant.internal.document;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.document.InstantDocumentDescriptor;
import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.client.InstantAnnotationSyncManager;
import com.pspdfkit.instant.internal.client.InstantAuthentication;
import com.pspdfkit.instant.internal.client.InternalInstantDocumentDescriptor;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.listeners.InstantDocumentListener;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.jni.NativeDocument;
import com.pspdfkit.internal.model.DefaultInternalPdfDocumentFactory;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.model.InternalPdfDocumentFactory;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A document opened from a server document layer; its annotations are synced with the server.
 */
public class InternalInstantPdfDocument extends InternalPdfDocument implements InstantPdfDocument {

    /** Makes the annotation provider an Instant one. */
    private static final InternalPdfDocumentFactory FACTORY = new DefaultInternalPdfDocumentFactory() {
        @NonNull
        @Override
        public AnnotationProviderImpl createAnnotationProvider(@NonNull InternalPdfDocument document) {
            // The cast holds because this factory is private and passed only by this class's
            // constructor.
            return new InstantAnnotationProviderImpl((InternalInstantPdfDocument) document);
        }
    };

    @NonNull private final InstantDocumentDescriptor instantDocumentDescriptor;

    @NonNull private final InstantAnnotationSyncManager syncManager;

    @NonNull private final InstantAuthentication authentication;

    /**
     * Volatile so a value set on one thread is seen by syncs started on another.
     */
    private volatile boolean listenToServerChanges;

    private InternalInstantPdfDocument(@NonNull NativeDocument nativeDocument, @NonNull List<DocumentSource> documentSources,
                                       @NonNull InstantDocumentDescriptor instantDocumentDescriptor) {
        // Passing the factory to the superclass makes the Instant annotation provider handle
        // annotations.
        super(nativeDocument, documentSources, FACTORY);
        this.instantDocumentDescriptor = instantDocumentDescriptor;
        this.syncManager = new InstantAnnotationSyncManager(this);
        this.authentication = new InstantAuthentication(instantDocumentDescriptor.getInternal());
    }

    /** Downloads and opens the document of the layer. */
    @NonNull
    public static InternalInstantPdfDocument open(@NonNull String serverUrl, @NonNull NativeServerDocumentLayer layer) throws IOException {
        // The layer opens the document first; if that throws IOException, neither descriptor nor
        // delegate wiring has been set up.
        final NativeDocument nativeDocument = layer.openDocument();
        final InstantDocumentDescriptor descriptor = new InstantDocumentDescriptor(new InternalInstantDocumentDescriptor(serverUrl, layer));
        final InternalInstantPdfDocument document = new InternalInstantPdfDocument(nativeDocument,
                Collections.singletonList(new DocumentSource(Uri.fromFile(layer.getDocumentFile()))), descriptor);
        // Until this call the delegate drops its notifications, so it runs before the document is
        // returned.
        descriptor.getInternal().getDocumentDelegate().setDocument(document);
        return document;
    }

    @NonNull
    @Override
    public InstantAnnotationProviderImpl getAnnotationProvider() {
        // The cast matches the provider made by FACTORY.
        return (InstantAnnotationProviderImpl) super.getAnnotationProvider();
    }

    @NonNull
    @Override
    public InstantDocumentDescriptor getInstantDocumentDescriptor() {
        return instantDocumentDescriptor;
    }

    @NonNull
    @Override
    public InstantDocumentState getDocumentState() {
        // Read from the layer on each call; content-migration states come out as UNKNOWN in
        // release builds.
        return NativeConverters.convertNativeServerDocumentStateToInstantDocumentState(
                instantDocumentDescriptor.getInternal().getNativeServerDocumentLayer().getCurrentState());
    }

    @NonNull
    @Override
    public Flowable<InstantProgress> syncAnnotationsAsync() {
        // Each manual sync passes the current listening flag, so it carries the last value set.
        return syncManager.syncAnnotationsAsync(true, listenToServerChanges);
    }

    @Override
    public void setListenToServerChanges(boolean listenToServerChanges) {
        // An unchanged value starts no sync.
        if (this.listenToServerChanges == listenToServerChanges) return;
        this.listenToServerChanges = listenToServerChanges;
        // A sync tells the layer whether to go on listening.
        syncManager.syncAnnotationsAsync(false, listenToServerChanges).subscribe(progress -> { }, error -> { });
    }

    @Override
    public boolean isListeningToServerChanges() {
        return listenToServerChanges;
    }

    @NonNull
    @Override
    public Completable reauthenticateWithJwtAsync(@NonNull String jwt) {
        // Runs through the authentication helper built from this document's descriptor.
        return authentication.reAuthenticateWithJWT(jwt);
    }

    @Override
    public void addInstantDocumentListener(@NonNull InstantDocumentListener listener) {
        // Listeners live on the document delegate, which wraps each one for the main thread.
        instantDocumentDescriptor.getInternal().getDocumentDelegate().addInstantDocumentListener(listener);
    }

    @Override
    public void removeInstantDocumentListener(@NonNull InstantDocumentListener listener) {
        instantDocumentDescriptor.getInternal().getDocumentDelegate().removeInstantDocumentListener(listener);
    }
}
