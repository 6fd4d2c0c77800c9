/*
 * Declares the hooks a document uses to build its providers and metadata objects from itself, with
 * DefaultInternalPdfDocumentFactory as the implementation shown. Every method takes a non-null
 * internal document and must return a non-null result.
 */
package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl;
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl;
import com.pspdfkit.internal.forms.InternalFormProvider;

/**
 * Factory for creating providers and metadata implementations that depend on the internal PDF document instance.
 */
public interface InternalPdfDocumentFactory {
    /**
     * The return type is the concrete AnnotationProviderImpl, so an implementation must return
     * that class or a subclass of it.
     */
    @NonNull
    AnnotationProviderImpl createAnnotationProvider(@NonNull InternalPdfDocument document);

    @NonNull
    InternalBookmarkProvider createBookmarkProvider(@NonNull InternalPdfDocument document);

    @NonNull
    InternalFormProvider createFormProvider(@NonNull InternalPdfDocument document);

    /**
     * Unlike the other hooks, this one returns a public interface type, so any
     * EmbeddedFilesProvider implementation may be returned.
     */
    @NonNull
    EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull InternalPdfDocument document);

    @NonNull
    DocumentPdfMetadataImpl createDocumentPdfMetadata(@NonNull InternalPdfDocument document);

    @NonNull
    DocumentXmpMetadataImpl createDocumentXmpMetadata(@NonNull InternalPdfDocument document);
}
