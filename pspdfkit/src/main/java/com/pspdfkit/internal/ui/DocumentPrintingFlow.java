package com.pspdfkit.internal.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.dialog.BaseDocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/**
 * The implementation of document printing controller.
 */
public class DocumentPrintingFlow {

    /** The hosting activity */
    @Nullable private FragmentActivity activity;

    /** Whether the print dialog is being shown. */
    private boolean isShowingPrintDialog;

    /** The document to print. */
    @NonNull private final PdfDocument document;

    /** The current page to print. */
    @IntRange(from = 0)
    private final int currentPage;

    /** The optional custom document name. */
    @Nullable private final String customDocumentName;

    /** The optional callback to handle UI creation. */
    @Nullable private final DocumentPrintDialogFactory documentPrintDialogFactory;

    /** The optional callback for creating print options. If it provides options, the UI to select print options is skipped. */
    @Nullable private final PrintOptionsProvider printOptionsProvider;

    /**
     * The activity passed here counts as attached, so a later onAttach is ignored until onDetach
     * clears it.
     */
    public DocumentPrintingFlow(
        @NonNull FragmentActivity activity,
        @NonNull PdfDocument document,
        @Nullable DocumentPrintDialogFactory documentPrintDialogFactory,
        @Nullable PrintOptionsProvider printOptionsProvider,
        @IntRange(from = 0) int currentPage,
        @Nullable String customDocumentName) {

        this.activity = activity;
        this.document = document;
        this.documentPrintDialogFactory = documentPrintDialogFactory;
        this.printOptionsProvider = printOptionsProvider;
        this.currentPage = currentPage;
        this.customDocumentName = customDocumentName;
    }

    /**
     * Attaches the activity to the controller.
     */
    public void onAttach(@NonNull FragmentActivity activity) {
        // Keeps the first attached activity; a second onAttach without an onDetach in between does
        // not replace it.
        if (this.activity != null) {
            // The controller is already attached.
            return;
        }
        this.activity = activity;

        // After recreation the dialog fragment survives in the fragment manager but its listener
        // does not, so a new listener is bound here.
        if (DocumentPrintDialog.isVisible(activity.getSupportFragmentManager())) {
            // Restore visible print dialog.
            DocumentPrintDialog.restore(activity.getSupportFragmentManager(), getPrintDialogListener(activity));
            isShowingPrintDialog = true;
        }
    }

    /**
     * Detaches the currenly attached activity.
     */
    public void onDetach() {
        activity = null;
    }

    /**
     * Perform the print using provided print options provider or show the default print dialog.
     */
    public void performPrint() {
        // While detached, a print request is dropped silently rather than queued.
        if (activity == null) {
            return;
        }

        // This check runs before the options provider, so even printing with ready-made options
        // needs the PDF creation feature.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            throw new InvalidPSPDFKitLicenseException("Your current license does not allow creation of new PDF documents. " +
                "This is mandatory for printing to work!");
        }

        // Check whether we can immediately print using configured options provider.
        if (printOptionsProvider != null) {
            PrintOptions printOptions = printOptionsProvider.createPrintOptions(document, currentPage);
            // A null result from the provider means "ask the user", falling through to the dialog.
            if (printOptions != null) {
                DocumentPrintManager.get().print(activity, document, printOptions);
                return;
            }
        }

        // Check whether the default UI should be created.
        BaseDocumentPrintDialog baseDocumentPrintDialog = null;
        // With no factory, or a factory returning null, the dialog is shown with a null custom
        // dialog.
        if (documentPrintDialogFactory != null) {
            baseDocumentPrintDialog = documentPrintDialogFactory.createDocumentPrintDialog();
        }

        // Set before showing so the flag is already true when the dialog reports accept or
        // dismiss.
        isShowingPrintDialog = true;
        DocumentPrintDialog.show(baseDocumentPrintDialog, activity, activity.getSupportFragmentManager(),
            currentPage, document.getPageCount(),
            customDocumentName != null ? customDocumentName : PresentationUtils.getDocumentTitle(activity, document),
            getPrintDialogListener(activity));
    }

    /**
     * Hides the printing dialog if it is visible currently.
     */
    public void dismiss() {
        if (activity == null) {
            return;
        }

        DocumentPrintDialog.hide(activity.getSupportFragmentManager());
    }

    public boolean isShowingPrintDialog() {
        return isShowingPrintDialog;
    }

    /**
     * The listener captures the activity given here, so printing after accept uses that activity
     * even if the flow has since been detached.
     */
    @NonNull
    private DocumentPrintDialog.PrintDialogListener getPrintDialogListener(@NonNull final FragmentActivity activity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions options) {
                // Cleared before printing so the flag is already false while printing and sending
                // the event.
                isShowingPrintDialog = false;
                DocumentPrintManager.get().print(activity, document, options);
                Modules.getAnalytics().event("print").
                    addString("processing_mode", options.getAnnotationProcessingMode().name()).send();
            }

            @Override
            public void onDismiss() {
                isShowingPrintDialog = false;
            }
        };
    }
}
