package com.pspdfkit.internal.printing;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.processor.NativeProcessorUtils;
import com.pspdfkit.internal.jni.NativePrintConfiguration;
import com.pspdfkit.internal.jni.NativePrintProcessor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.OutputStreamDataSink;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.ResourceCompletableObserver;

import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * A wrapper to use the PSPDFKit PDF renderer in order to generate a PDF file to be used for printing.
 */
class CorePrintWriter implements PrintWriter {

    private static final int MAX_PRINT_BITMAP_PDF_DENSITY_DPI = 150;
    private static final int MAX_PREVIEW_BITMAP_PDF_DENSITY_DPI = 72;

    @NonNull
    private final InternalPdfDocument document;
    @NonNull
    private final Size pageSize;
    private int densityDpi = MAX_PRINT_BITMAP_PDF_DENSITY_DPI;
    private final boolean isMonochrome;
    private final boolean isPreview;

    /**
     * Creates a new print writer for PSPDFKit specific pdf files.
     *  @param documentToPrint           PDF document to print.
     * @param pageSize                  The size of the pages to be printed, in dots (1/72 inch).
     * @param printAttributes           Printing options.
     * @param isPrintPreview            Whether the {@link PrintWriter} is used in a preview or real printing situation.
     */
    public CorePrintWriter(@NonNull final InternalPdfDocument documentToPrint, @NonNull final Size pageSize, @NonNull final PrintAttributes printAttributes, boolean isPrintPreview) {
        this(documentToPrint, pageSize, getDensity(printAttributes, isPrintPreview),
                printAttributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME, isPrintPreview);
    }

    /**
     * Creates a new print writer for PSPDFKit specific pdf files.
     *
     * @param documentToPrint PDF document to print.
     * @param pageSize        The size of the pages to be printed, in dots (1/72 inch).
     */
    public CorePrintWriter(@NonNull final InternalPdfDocument documentToPrint, @NonNull final Size pageSize, int density, boolean monochrome,
                           boolean isPreviewRendering) {
        document = documentToPrint;
        this.pageSize = pageSize;
        densityDpi = density;
        isMonochrome = monochrome;
        isPreview = isPreviewRendering;
    }

    /**
     * Uses the larger of the two printer resolutions, capped by mode: a 300x600 dpi printer gives
     * 150 for printing and 72 for preview. Without a resolution it falls back to 150 even in
     * preview.
     */
    private static int getDensity(@NonNull PrintAttributes printAttributes, boolean previewRendering) {
        if (printAttributes.getResolution() != null) {
            int maxDpi = previewRendering ? MAX_PREVIEW_BITMAP_PDF_DENSITY_DPI : MAX_PRINT_BITMAP_PDF_DENSITY_DPI;
            return Math.min(maxDpi, Math.max(printAttributes.getResolution().getHorizontalDpi(),
                    printAttributes.getResolution().getVerticalDpi()));
        }
        return MAX_PRINT_BITMAP_PDF_DENSITY_DPI;
    }

    /**
     * Write the selected pages of the PDF document managed by this writer to the given
     * {@code destination} {@link ParcelFileDescriptor}. The pages are written asynchronously and will start/finish
     * on various background threads. The {@code callback} will be called after the last page has been written.
     * A {@code write} call across all pages, and the related {@code callback}, is atomic.
     * <p>
     * Callers must not close the {@link ParcelFileDescriptor}.
     *
     * @param pages               The requested pages to pdf (0-based).
     * @param destination         Where to store the output data.
     * @param cancellationSignal  See {@link PrintDocumentAdapter#onWrite}.
     * @param writeResultCallback See {@link PrintDocumentAdapter#onWrite}.
     */
    @Override
    public void writeDocument(@NonNull PageRange[] pages, @NonNull ParcelFileDescriptor destination,
                              @NonNull CancellationSignal cancellationSignal, @NonNull PrintDocumentAdapter.WriteResultCallback writeResultCallback) {

        // Page ranges may overlap, so a set collapses duplicates; ranges are inclusive on both
        // ends, e.g. [0-2] and [2-3] give {0,1,2,3}. A range runs to the last page at most
        // (PageRange.ALL_PAGES ends at Integer.MAX_VALUE).
        HashSet<Integer> pageIndexes = new HashSet<>();
        for (PageRange pageRange : pages) {
            for (int idx = pageRange.getStart(); idx <= Math.min(pageRange.getEnd(), document.getPageCount() - 1); idx++) {
                pageIndexes.add(idx);
            }
        }

        // Set up the print configuration used in the native layer.
        NativePrintConfiguration printConfiguration = NativePrintConfiguration.create(document.getNativeDocument());
        printConfiguration.setPagesToPrint(pageIndexes);
        // Page size is truncated to whole points, so a 595.3 wide page is sent as 595.
        printConfiguration.setMediaSize((int) pageSize.width, (int) pageSize.height);
        printConfiguration.setDensity(densityDpi);
        printConfiguration.setMonochrome(isMonochrome);
        printConfiguration.setPreview(isPreview);
        // Shares the app-wide bitmap cache with the native renderer.
        printConfiguration.setCache(Modules.getBitmapCache().getNativeCacheInstance());

        //noinspection ResultOfMethodCallIgnored
        @SuppressWarnings("CheckResult") final Disposable disposable = Flowable.<Object>create(emitter -> {
            // The native processor writes straight into the descriptor; the stream over it is not
            // closed here, since callers of writeDocument must not close the descriptor either.
            NativePrintProcessor.asyncGenerateToDataSink(
                    printConfiguration, NativeProcessorUtils.getNativeProcessorDelegate(emitter),
                    new OutputStreamDataSink(new FileOutputStream(destination.getFileDescriptor()))
            );
        }, BackpressureStrategy.LATEST).ignoreElements()
                .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH))
                .subscribeWith(new ResourceCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // After cancellation the observer is disposed, and onWriteCancelled has
                        // already been reported, so no second result is sent.
                        if (isDisposed()) {
                            return;
                        }

                        writeResultCallback.onWriteFinished(pages);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isDisposed()) {
                            return;
                        }

                        // No message is passed, so the failure cause stays local to this writer.
                        writeResultCallback.onWriteFailed(null);
                    }
                });

        // Cancelling stops generation and reports cancellation once; onComplete and onError check
        // for disposal so only one callback result reaches the print framework.
        cancellationSignal.setOnCancelListener(() -> {
            disposable.dispose();
            writeResultCallback.onWriteCancelled();
        });
    }
}
