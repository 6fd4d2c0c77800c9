package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.document.processor.NativeProcessorUtils;
import com.pspdfkit.internal.jni.NativeProcessor;
import com.pspdfkit.internal.utilities.OutputStreamDataSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;

/**
 * Writes a new PDF from a document and the changes of a {@link PdfProcessorTask}.
 */
public final class PdfProcessor {

    /** Progress of a processing run: pages done out of the total. */
    public static final class ProcessorProgress {
        private final int pagesProcessed;
        private final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }

        public int getPagesProcessed() {
            return pagesProcessed;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }

    private PdfProcessor() {
    }

    /**
     * Processes the task, writing the output to {@code outputStream}. Emits progress and completes
     * when the output is written; the stream stays open.
     */
    @NonNull
    public static Flowable<ProcessorProgress> processDocumentAsync(@NonNull PdfProcessorTask task, @NonNull OutputStream outputStream) {
        return Flowable.create(emitter -> NativeProcessor.asyncProcessToDataSink(
                task.createNativeConfiguration(),
                new OutputStreamDataSink(outputStream),
                NativeProcessorUtils.getNativeProcessorDelegate(emitter)),
            BackpressureStrategy.LATEST);
    }

    /** Processes the task on the calling thread, writing the output to {@code outputFile}. */
    public static void processDocument(@NonNull PdfProcessorTask task, @NonNull File outputFile) {
        try (OutputStream outputStream = new FileOutputStream(outputFile)) {
            processDocumentAsync(task, outputStream).ignoreElements().blockingAwait();
        } catch (IOException e) {
            throw new PdfProcessorException("Can't write " + outputFile, e);
        }
    }
}
