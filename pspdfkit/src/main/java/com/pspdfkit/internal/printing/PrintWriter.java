package com.pspdfkit.internal.printing;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;

/**
 * A print writer used for printing or preview. These methods are called on the UI thread.
 * <p>
 * Implementations of this interface should handle a call to {@link #writeDocument(PageRange[], ParcelFileDescriptor,
 * CancellationSignal, PrintDocumentAdapter.WriteResultCallback)} according to the {@link PrintDocumentAdapter#onWrite}
 * api contract.
 */
interface PrintWriter {

    /**
     * Pages are 0-based inclusive ranges. The implementation must eventually report exactly one
     * result (finished, failed or cancelled) through the callback and must not close the
     * destination.
     */
    void writeDocument(@NonNull PageRange[] pages,
                              @NonNull ParcelFileDescriptor destination,
                              @NonNull CancellationSignal cancellationSignal,
                              @NonNull PrintDocumentAdapter.WriteResultCallback writeResultCallback);
}
