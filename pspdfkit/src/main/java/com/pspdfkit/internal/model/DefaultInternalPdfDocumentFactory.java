/*
 * Supplies the default objects that give an internal PDF document its annotation, bookmark, form,
 * embedded-file and metadata support, each built from the document passed in. Annotation and
 * embedded-file providers are constructed directly. Bookmark and form providers come from their
 * public factories' internal-document entry points. Both metadata objects are constructed with the
 * document and a true flag.
 */
package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.bookmarks.BookmarkProviderFactory;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProviderFactory;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.document.files.EmbeddedFilesProviderImpl;
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl;
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl;
import com.pspdfkit.internal.forms.InternalFormProvider;

/**
 * Holds no fields, so one instance can serve any number of documents and its methods may be called
 * in any order; every result depends only on the argument.
 */
public class DefaultInternalPdfDocumentFactory implements InternalPdfDocumentFactory {

    @Override
    @NonNull
    public AnnotationProviderImpl createAnnotationProvider(@NonNull final InternalPdfDocument document) {
        return new AnnotationProviderImpl(document);
    }

    @Override
    @NonNull
    public InternalBookmarkProvider createBookmarkProvider(@NonNull final InternalPdfDocument document) {
        // The bookmark provider is obtained through the factory rather than constructed here, so
        // whatever that factory returns is passed on unchanged.
        return BookmarkProviderFactory.fromInternalDocument(document);
    }

    @Override
    @NonNull
    public InternalFormProvider createFormProvider(@NonNull final InternalPdfDocument document) {
        return FormProviderFactory.createFromInternalDocument(document);
    }

    @Override
    @NonNull
    public EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull final InternalPdfDocument document) {
        return new EmbeddedFilesProviderImpl(document);
    }

    @Override
    @NonNull
    public DocumentPdfMetadataImpl createDocumentPdfMetadata(@NonNull final InternalPdfDocument document) {
        // The XMP metadata below is built with the same true argument, so the two metadata objects
        // are created alike.
        return new DocumentPdfMetadataImpl(document, true);
    }

    @Override
    @NonNull
    public DocumentXmpMetadataImpl createDocumentXmpMetadata(@NonNull final InternalPdfDocument document) {
        return new DocumentXmpMetadataImpl(document, true);
    }
}
