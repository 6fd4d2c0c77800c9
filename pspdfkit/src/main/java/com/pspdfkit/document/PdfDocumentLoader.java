package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.model.InternalPdfDocument;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Opens PDF documents from Uris or {@link DocumentSource}s. Several sources open as one document
 * whose pages follow each other.
 */
public final class PdfDocumentLoader {

    private PdfDocumentLoader() {
    }

    /** Opens a document on the calling thread. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri documentUri) throws IOException {
        return openDocument(context, new DocumentSource(documentUri));
    }

    /** Opens a document on the calling thread. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull DocumentSource source) throws IOException {
        return openDocuments(context, Collections.singletonList(source));
    }

    /** Opens the sources as one document, on the calling thread. */
    @NonNull
    public static PdfDocument openDocuments(@NonNull Context context, @NonNull List<DocumentSource> sources) throws IOException {
        if (sources.isEmpty()) {
            throw new IllegalArgumentException("At least one document source is needed.");
        }
        return InternalPdfDocument.open(context, sources);
    }

    /** Opens the sources as one document, on an I/O thread. */
    @NonNull
    public static Single<PdfDocument> openDocumentsAsync(@NonNull Context context, @NonNull List<DocumentSource> sources) {
        return Single.fromCallable(() -> openDocuments(context, sources)).subscribeOn(Schedulers.io());
    }
}
