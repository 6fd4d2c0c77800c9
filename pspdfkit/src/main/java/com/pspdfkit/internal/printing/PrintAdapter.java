package com.pspdfkit.internal.printing;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * A {@link PrintDocumentAdapter} implementation to generate PDF data for printing or print preview.
 */
public class PrintAdapter extends PrintDocumentAdapter {

    /**
     * Turns the handler's layout result into a PrintDocumentInfo, so the print framework sees the
     * file name and page count it needs.
     */
    private static class LayoutResultCallbackAdapter implements PrintLayoutHandler.LayoutListener {

        @NonNull
        private final LayoutResultCallback layoutResultCallback;

        public LayoutResultCallbackAdapter(@NonNull LayoutResultCallback layoutResultCallback) {
            this.layoutResultCallback = layoutResultCallback;
        }

        @Override
        public void onLayoutFinished(@NonNull String fileName, int pageCount, boolean pagesChanged) {
            // The document is always declared as document content, whatever the source, so the
            // print service handles it as a document rather than a photo.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount).build();
            layoutResultCallback.onLayoutFinished(info, pagesChanged);
        }

        @Override
        public void onLayoutFailed(CharSequence error) {
            layoutResultCallback.onLayoutFailed(error);
        }

        @Override
        public void onLayoutCancelled() {
            layoutResultCallback.onLayoutCancelled();
        }
    }

    /**
     * Lets the owner release resources once the print framework is done with this adapter.
     */
    public interface PrintAdapterListener {
        /**
         * Notify the adapter that this PrintDocumentAdapter will not receive any more
         * calls because the print job has been completed or cancelled.
         */
        void onFinish();
    }

    @NonNull
    private final PrintLayoutHandler printLayoutHandler;

    @Nullable
    private final PrintAdapterListener listener;

    public static final String EXT_PDF = ".pdf";

    /**
     * Creates a print adapter that uses a {@link InternalPdfDocument} as content for printing.
     *
     * @param context              The Context used for layouting the PDF document.
     * @param document             A document that will be used for the content in the print dialog.
     * @param printOptions         Optional {@link PrintOptions} for the current print job.
     * @param processorTaskToPrint Optional Changes that should be applied to the {@link InternalPdfDocument} before printing.
     */
    public PrintAdapter(@NonNull Context context, @NonNull InternalPdfDocument document, @Nullable PrintOptions printOptions, @Nullable PdfProcessorTask processorTaskToPrint) {
        this(context, document, printOptions, processorTaskToPrint, null);
    }

    /**
     * Creates a print adapter that uses a {@link InternalPdfDocument} as content for printing.
     *
     * @param context              The Context used for layouting the PDF document.
     * @param document             A document that will be used for the content in the print dialog.
     * @param printOptions         Optional {@link PrintOptions} for the current print job.
     * @param processorTaskToPrint Optional Changes that should be applied to the {@link InternalPdfDocument} before printing.
     * @param printAdapterListener Optional listener to get called on certain {@link PrintAdapter} events.
     */
    public PrintAdapter(@NonNull Context context, @NonNull InternalPdfDocument document, @Nullable PrintOptions printOptions, @Nullable PdfProcessorTask processorTaskToPrint, @Nullable PrintAdapterListener printAdapterListener) {
        listener = printAdapterListener;
        printLayoutHandler = new PrintLayoutHandler(context, document, printOptions, processorTaskToPrint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLayout(@Nullable final PrintAttributes oldAttributes, @NonNull final PrintAttributes newAttributes, @NonNull final CancellationSignal cancellationSignal,
                         @NonNull final LayoutResultCallback layoutResultCallback, @NonNull final Bundle metadata) {
        // Layout is delegated to the handler, which also keeps the attributes and page size that
        // onWrite uses later.
        printLayoutHandler.onLayout(oldAttributes, newAttributes, cancellationSignal, new LayoutResultCallbackAdapter(layoutResultCallback), metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWrite(final @NonNull PageRange[] pages, final @NonNull ParcelFileDescriptor destination, final @NonNull CancellationSignal cancellationSignal,
                        final @NonNull WriteResultCallback writeResultCallback) {

        // onWrite can only proceed after a layout has stored attributes; without them the write
        // fails at once instead of producing output of unknown size.
        PrintAttributes attributes = printLayoutHandler.getAttributes();
        if (attributes == null) {
            writeResultCallback.onWriteFailed(null);
            return;
        }

        // A new writer is built for each write so it picks up the latest page size, density and
        // preview mode from the most recent layout.
        PrintWriter printWriter = new CorePrintWriter(printLayoutHandler.getDocument(), printLayoutHandler.getPageSize(), printLayoutHandler.getAttributes(), printLayoutHandler.isPrintPreviewEnabled());
        printWriter.writeDocument(pages, destination, cancellationSignal, writeResultCallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinish() {
        // The listener is called after the framework's own cleanup and only when one was supplied.
        super.onFinish();

        if (listener != null) {
            listener.onFinish();
        }
    }
}
