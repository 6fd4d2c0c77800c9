/*
 * Handles the layout step of a print job for one document. onLayout records the new attributes,
 * the page size converted from mils to points, and the preview flag. It then reports the page
 * count at once, or, when print options or a processor task were given, first prepares a processed
 * copy on an IO thread and reports back on the main thread. A successful preparation replaces the
 * held document and clears needsPreparation, so later layouts reuse the copy without processing
 * again. The getters expose the state left by the latest layout.
 */
package com.pspdfkit.internal.printing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.logging.LogTag;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Lays out a print job: prepares the document to print (the print options and processor task
 * applied to a copy) and keeps the attributes, page size and preview mode of the latest layout.
 */
class PrintLayoutHandler {

    /** Receives the result of a layout. */
    interface LayoutListener {
        /**
         * pageCount is the page count of the document that will be printed. pagesChanged is true
         * when the attributes differ from the previous ones, or when a new copy was just prepared.
         */
        void onLayoutFinished(@NonNull String fileName, int pageCount, boolean pagesChanged);

        void onLayoutFailed(CharSequence error);

        void onLayoutCancelled();
    }

    private static final String LOG_TAG = LogTag.PSPDFKIT + ".Print";
    /**
     * A mil is a thousandth of an inch and a point a 72nd, so a width of 8500 mils becomes 8500 ×
     * 0.072 = 612 points.
     */
    private static final float POINTS_PER_MIL = 72f / 1000f;

    @NonNull private final Context context;
    @NonNull private final String fileName;
    @NonNull private InternalPdfDocument document;
    /**
     * When this and processorTask are both null, the document is printed as it is, with no
     * preparation.
     */
    @Nullable private final PrintOptions printOptions;
    @Nullable private final PdfProcessorTask processorTask;
    /** Whether the document still has to be prepared from the options and task. */
    private boolean needsPreparation;

    @Nullable private PrintAttributes attributes;
    /**
     * Stays zero until a layout brings a media size.
     */
    @NonNull private Size pageSize = new Size(0, 0);
    private boolean printPreviewEnabled;
    /**
     * The running preparation, disposed when the layout is cancelled.
     */
    @Nullable private Disposable preparation;

    PrintLayoutHandler(@NonNull Context context, @NonNull InternalPdfDocument document, @Nullable PrintOptions printOptions,
                       @Nullable PdfProcessorTask processorTask) {
        this.context = context;
        this.document = document;
        this.printOptions = printOptions;
        this.processorTask = processorTask;
        final String title = document.getTitle();
        // A missing or empty title falls back to a fixed base name, so the file name is never only
        // the extension.
        this.fileName = (title != null && !title.isEmpty() ? title : "document") + PrintAdapter.EXT_PDF;
        this.needsPreparation = printOptions != null || processorTask != null;
    }

    void onLayout(@Nullable PrintAttributes oldAttributes, @NonNull PrintAttributes newAttributes,
                  @NonNull CancellationSignal cancellationSignal, @NonNull LayoutListener listener, @NonNull Bundle metadata) {
        // A layout cancelled before it starts reports at once and keeps the state of the previous
        // layout.
        if (cancellationSignal.isCanceled()) {
            listener.onLayoutCancelled();
            return;
        }
        attributes = newAttributes;
        // A missing extra counts as no preview.
        printPreviewEnabled = metadata.getBoolean(PrintDocumentAdapter.EXTRA_PRINT_PREVIEW, false);
        final PrintAttributes.MediaSize mediaSize = newAttributes.getMediaSize();
        // Without a media size, the page size of the previous layout is kept.
        if (mediaSize != null) {
            pageSize = new Size(mediaSize.getWidthMils() * POINTS_PER_MIL, mediaSize.getHeightMils() * POINTS_PER_MIL);
        }
        // oldAttributes is null on the first layout, and equals(null) is false, so the first
        // layout always reports changed pages.
        final boolean pagesChanged = !newAttributes.equals(oldAttributes);

        if (!needsPreparation) {
            listener.onLayoutFinished(fileName, document.getPageCount(), pagesChanged);
            return;
        }

        // Processing and opening the copy run on an IO thread. Success and failure are both
        // handled on the main thread, where the listener is called.
        preparation = Single.fromCallable(this::prepareDocument)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(prepared -> {
                document = prepared;
                needsPreparation = false;
                // Always reports changed pages, since the printed document is now a different
                // file.
                listener.onLayoutFinished(fileName, document.getPageCount(), true);
            }, error -> {
                PdfLog.e(LOG_TAG, error, "Preparing the document for printing failed.");
                // The error message can be null.
                listener.onLayoutFailed(error.getMessage());
            });
        // Only a preparation that is still running is disposed and reported as cancelled. Once it
        // has finished or failed, the listener has already been told, so nothing more is reported.
        cancellationSignal.setOnCancelListener(() -> {
            if (preparation != null && !preparation.isDisposed()) {
                preparation.dispose();
                listener.onLayoutCancelled();
            }
        });
    }

    /** Writes a copy with the options and the task applied, and opens it. */
    @NonNull
    private InternalPdfDocument prepareDocument() throws Exception {
        // Without a given task one is built from the current document, so print options alone
        // still yield a processed copy.
        final PdfProcessorTask task = processorTask != null ? processorTask : PdfProcessorTask.fromDocument(document);
        if (printOptions != null) {
            task.changeAllAnnotations(printOptions.getAnnotationProcessingMode());
            // Starts from every page and takes out those in the printed ranges; the pages left
            // over are removed. With pages 0 to 9 and one range from 2 to 5 (end exclusive), pages
            // 0, 1 and 5 to 9 are removed.
            final Set<Integer> pagesToRemove = new HashSet<>();
            for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
                pagesToRemove.add(pageIndex);
            }
            for (Range range : printOptions.getPrintPages()) {
                for (int pageIndex = range.getStartPosition(); pageIndex < range.getEndPosition(); pageIndex++) {
                    pagesToRemove.remove(pageIndex);
                }
            }
            task.removePages(pagesToRemove);
        }
        // The copy is written to the app's cache directory and marked for deletion on exit.
        final File outputFile = File.createTempFile("print", PrintAdapter.EXT_PDF, context.getCacheDir());
        outputFile.deleteOnExit();
        PdfProcessor.processDocument(task, outputFile);
        // The opened copy becomes the held document in the success handler of onLayout.
        return (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(outputFile));
    }

    @Nullable
    PrintAttributes getAttributes() {
        // Null until the first layout that isn't cancelled at its start.
        return attributes;
    }

    @NonNull
    InternalPdfDocument getDocument() {
        // The original document until a preparation succeeds, and the processed copy after that.
        return document;
    }

    @NonNull
    Size getPageSize() {
        return pageSize;
    }

    boolean isPrintPreviewEnabled() {
        return printPreviewEnabled;
    }
}
