package com.pspdfkit.document.sharing;

import androidx.annotation.NonNull;

import com.pspdfkit.document.processor.PdfProcessorTask;

/**
 * How a shared copy of a document is made: its file name and what happens to its annotations.
 */
public final class SharingOptions {

    @NonNull private final PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    @NonNull private final String documentName;

    /** Keeps annotations; the name is used for the shared file ("" for the default). */
    public SharingOptions(@NonNull String documentName) {
        this(PdfProcessorTask.AnnotationProcessingMode.KEEP, documentName);
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode) {
        this(annotationProcessingMode, "");
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode, @NonNull String documentName) {
        this.annotationProcessingMode = annotationProcessingMode;
        this.documentName = documentName;
    }

    @NonNull
    public PdfProcessorTask.AnnotationProcessingMode getAnnotationProcessingMode() {
        return annotationProcessingMode;
    }

    @NonNull
    public String getDocumentName() {
        return documentName;
    }
}
