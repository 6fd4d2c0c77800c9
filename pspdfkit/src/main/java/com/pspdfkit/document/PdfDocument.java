package com.pspdfkit.document;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.forms.FormProvider;
import com.pspdfkit.javascript.JavaScriptProvider;
import com.pspdfkit.utils.Size;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;

/**
 * An open PDF document: its pages, annotations, metadata, outline and permissions, and saving.
 * Loaded through {@link PdfDocumentLoader}.
 */
public interface PdfDocument {

    @IntRange(from = 0)
    int getPageCount();

    /** Size of a page in PDF points. */
    @NonNull
    Size getPageSize(@IntRange(from = 0) int pageIndex);

    /**
     * The label of a page; when the document defines none, the page number if
     * {@code substituteWithPlainLabel} is set, otherwise null.
     */
    @Nullable
    String getPageLabel(@IntRange(from = 0) int pageIndex, boolean substituteWithPlainLabel);

    @NonNull
    PageBinding getPageBinding();

    void setPageBinding(@NonNull PageBinding pageBinding);

    /** The document title from its metadata, or the file name. */
    @Nullable
    String getTitle();

    boolean hasOutline();

    @NonNull
    List<OutlineElement> getOutline();

    @NonNull
    EnumSet<DocumentPermissions> getPermissions();

    boolean hasPermission(@NonNull DocumentPermissions permission);

    @NonNull
    AnnotationProvider getAnnotationProvider();

    @NonNull
    JavaScriptProvider getJavaScriptProvider();

    @NonNull
    FormProvider getFormProvider();

    @NonNull
    EmbeddedFilesProvider getEmbeddedFilesProvider();

    @NonNull
    DocumentPdfMetadata getPdfMetadata();

    /** The first (or only) source of the document. */
    @NonNull
    DocumentSource getDocumentSource();

    @NonNull
    List<DocumentSource> getDocumentSources();

    @NonNull
    DocumentSaveOptions getDefaultDocumentSaveOptions();

    /** Saves to the document's sources if it has changes; returns whether something was saved. */
    boolean saveIfModified();

    @NonNull
    Single<Boolean> saveIfModifiedAsync();

    /** A scheduler for reading document data in the background, at the given priority. */
    @NonNull
    Scheduler getMetadataScheduler(@IntRange(from = 0, to = 10) int priority);
}
