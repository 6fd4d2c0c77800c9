package com.pspdfkit.document.processor;

import android.graphics.Matrix;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeProcessorConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The changes {@link PdfProcessor} makes to a document while writing a new one: what happens to
 * annotations, redactions, stroke colors and merged pages. Operations are applied in the order
 * they were added.
 */
public final class PdfProcessorTask {

    /** What happens to annotations in the output. */
    public enum AnnotationProcessingMode {
        /** Annotations are kept as annotations. */
        KEEP,
        /** Annotations are drawn into the page content. */
        FLATTEN,
        /** Annotations are removed. */
        DELETE,
        /** Annotations are kept only if they are printable, and drawn into the page content. */
        PRINT
    }

    private interface Operation {
        void applyTo(@NonNull NativeProcessorConfiguration configuration) throws IOException;
    }

    @NonNull private final InternalPdfDocument document;
    @NonNull private final List<Operation> operations = new ArrayList<>();

    private PdfProcessorTask(@NonNull InternalPdfDocument document) {
        this.document = document;
    }

    /** A task that writes {@code document} unchanged until operations are added. */
    @NonNull
    public static PdfProcessorTask fromDocument(@NonNull PdfDocument document) {
        return new PdfProcessorTask((InternalPdfDocument) document);
    }

    /** Applies {@code mode} to all annotations. */
    @NonNull
    public PdfProcessorTask changeAllAnnotations(@NonNull AnnotationProcessingMode mode) {
        operations.add(configuration -> configuration.setAnnotationProcessing(
            NativeConverters.annotationProcessingModeToNativeProcessOperation(mode)));
        return this;
    }

    /** Removes the content under redaction annotations, and the annotations themselves. */
    @NonNull
    public PdfProcessorTask applyRedactions() {
        operations.add(NativeProcessorConfiguration::applyRedactions);
        return this;
    }

    /** Leaves the pages with the given indices out of the output. */
    @NonNull
    public PdfProcessorTask removePages(@NonNull Set<Integer> pageIndexes) {
        operations.add(configuration -> configuration.removePages(pageIndexes));
        return this;
    }

    /** Draws all strokes of a page in {@code color}. */
    @NonNull
    public PdfProcessorTask changeStrokeColorOnPage(@IntRange(from = 0) int pageIndex, @ColorInt int color) {
        operations.add(configuration -> configuration.changeStrokeColorOnPage(pageIndex, color));
        return this;
    }

    /**
     * Draws a page of another document onto page {@code destinationPageIndex}, transformed by the
     * page's matrix and blended with {@code blendMode}.
     */
    @NonNull
    public PdfProcessorTask mergePage(@NonNull PagePdf page, @IntRange(from = 0) int destinationPageIndex, @NonNull BlendMode blendMode) {
        operations.add(configuration -> {
            final InternalPdfDocument source = (InternalPdfDocument) PdfDocumentLoader.openDocument(page.getContext(), page.getDocumentUri());
            final float[] matrix = new float[9];
            page.getTransformation().getValues(matrix);
            configuration.mergePage(source.getNativeDocument(), page.getPageIndex(), destinationPageIndex, matrix,
                NativeConverters.blendModeToNativeBlendMode(blendMode));
        });
        return this;
    }

    @NonNull
    InternalPdfDocument getDocument() {
        return document;
    }

    /** The native configuration for this task, with all operations applied. */
    @NonNull
    NativeProcessorConfiguration createNativeConfiguration() throws IOException {
        final NativeProcessorConfiguration configuration = NativeProcessorConfiguration.create(document.getNativeDocument());
        for (Operation operation : operations) {
            operation.applyTo(configuration);
        }
        return configuration;
    }
}
