package com.pspdfkit.document.sharing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Shares documents: prepares a copy in the background, then hands it to a
 * {@link DocumentSharingController}.
 */
public final class DocumentSharingManager {

    private DocumentSharingManager() {
    }

    /** Shares with {@link DefaultDocumentSharingController}; returns the controller in use. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull Context context, @NonNull PdfDocument document,
                                                          @NonNull ShareAction shareAction, @NonNull SharingOptions options) {
        final DocumentSharingController controller = new DefaultDocumentSharingController(context, shareAction);
        shareDocument(controller, document, options);
        return controller;
    }

    /** Prepares the copy and passes it to {@code controller} on the main thread. */
    public static void shareDocument(@NonNull DocumentSharingController controller, @NonNull PdfDocument document,
                                     @NonNull SharingOptions options) {
        final Context context = controller.getContext();
        if (context == null) return;
        DocumentSharingProviderProcessor.prepareDocumentForSharing(context.getApplicationContext(), document, options)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(controller::onDocumentPrepared,
                error -> PdfLog.e("PSPDFKit.Sharing", error, "Preparing the document for sharing failed."));
    }
}
