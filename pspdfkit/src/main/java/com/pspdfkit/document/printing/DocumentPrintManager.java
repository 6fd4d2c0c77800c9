/*
 * Single shared entry point for printing. Printing is available when the activity configuration
 * and the license allow it, and enabled when the document's printing permission also allows it.
 * print hands the document to the system PrintManager through a PrintAdapter.
 */
package com.pspdfkit.document.printing;

import android.content.Context;
import android.print.PrintManager;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.printing.PrintAdapter;

/**
 * Prints documents through the Android print framework.
 */
public final class DocumentPrintManager {

    private static final DocumentPrintManager INSTANCE = new DocumentPrintManager();

    private DocumentPrintManager() {
    }

    @NonNull
    public static DocumentPrintManager get() {
        return INSTANCE;
    }

    /** Printing is enabled in the configuration and allowed by the license. */
    public boolean isPrintingAvailable(@NonNull PdfActivityConfiguration configuration) {
        // Both conditions must hold; a license without the PDF_CREATION feature disables printing
        // even when the configuration allows it.
        return configuration.isPrintingEnabled() && Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION);
    }

    /** Printing is available and the document allows it. */
    public boolean isPrintingEnabled(@NonNull PdfActivityConfiguration configuration, @NonNull PdfDocument document) {
        return isPrintingAvailable(configuration) && document.hasPermission(DocumentPermissions.PRINTING);
    }

    /** Starts a print job for the document. */
    public void print(@NonNull Context context, @NonNull PdfDocument document, @NonNull PrintOptions options) {
        final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        final String title = document.getTitle();
        // Falls back to the job name "Document" when the document has no title. The cast means the
        // document passed in must be an InternalPdfDocument, or a ClassCastException is thrown.
        printManager.print(title != null ? title : "Document",
            new PrintAdapter(context, (InternalPdfDocument) document, options, null), null);
    }
}
