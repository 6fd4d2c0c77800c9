package com.pspdfkit.document.sharing;

import androidx.annotation.NonNull;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PdfProcessorTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a shared copy of a document is made: its file name, what happens to its annotations and
 * which pages it holds (all when no ranges are given).
 */
public final class SharingOptions {

    @NonNull private final PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    @NonNull private final String documentName;
    @NonNull private final List<Range> pages;

    /** Keeps annotations; the name is used for the shared file ("" for the default). */
    public SharingOptions(@NonNull String documentName) {
        this(PdfProcessorTask.AnnotationProcessingMode.KEEP, documentName);
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode) {
        this(annotationProcessingMode, "");
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode, @NonNull String documentName) {
        this(annotationProcessingMode, Collections.emptyList(), documentName);
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode, @NonNull List<Range> pages,
                          @NonNull String documentName) {
        this.annotationProcessingMode = annotationProcessingMode;
        this.pages = new ArrayList<>(pages);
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

    /** The ranges of page indices the copy holds; empty for all pages. */
    @NonNull
    public List<Range> getPages() {
        return pages;
    }
}
