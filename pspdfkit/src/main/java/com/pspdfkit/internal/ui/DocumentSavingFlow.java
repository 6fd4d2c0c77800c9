package com.pspdfkit.internal.ui;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * The implementation of saving the current document to other applications.
 */
public class DocumentSavingFlow {

    /** The hosting activity. */
    @Nullable private FragmentActivity activity;

    /** The document which will be saved to external application. */
    @NonNull private final PdfDocument document;

    /** The current page which will be used for default names and pages. */
    @IntRange(from = 0)
    private final int currentPage;

    /** The optional document sharing dialog factory. */
    @Nullable private final DocumentSharingDialogFactory documentSharingDialogFactory;

    /** The action for sharing the document. */
    @NonNull private final ShareAction shareAction;

    /** The optional custom document name. */
    @Nullable private final String documentName;

    /** The currently created document share controller */
    @Nullable private DocumentSharingController documentSharingController;

    /** Whether the document sharing dialog is being shown. */
    private boolean isShowingSharingDialog;

    public DocumentSavingFlow(
        @NonNull FragmentActivity activity,
        @NonNull PdfDocument document,
        @Nullable DocumentSharingDialogFactory dialogCreator,
        @NonNull ShareAction shareAction,
        @IntRange(from = 0) int currentPage,
        @Nullable String documentName) {

        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = dialogCreator;
        this.shareAction = shareAction;
        this.currentPage = currentPage;
        this.documentName = documentName;
    }

    /**
     * Attaches the activity to the manager.
     */
    public void onAttach(@NonNull FragmentActivity activity) {
        // Unlike the printing flow, this always replaces the stored activity.
        this.activity = activity;

        // A running share controller is reattached, and a visible sharing dialog is restored
        // independently of it.
        if (documentSharingController != null) {
            // Reattach current document sharing controller.
            documentSharingController.onAttach(activity);
        }
        if (DocumentSharingDialog.isVisible(activity.getSupportFragmentManager())) {
            // Restore visible sharing dialog.
            DocumentSharingDialog.restore(activity.getSupportFragmentManager(), getDocumentSharingDialogListener());
            isShowingSharingDialog = true;
        }
    }

    /**
     * Detaches the activity from the manager.
     */
    public void onDetach() {
        this.activity = null;

        // Forwarded so the running share controller drops its reference to the activity as well.
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    /**
     * Perform the saving using effective user settings.
     */
    public void performSave() {
        // While detached, a save request is dropped silently.
        if (activity == null) {
            return;
        }

        // Without the PDF creation feature no dialog is shown; the document is shared at once with
        // the given name, or an empty one when none was set.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            // If PDF creation is not available, share the file directly without showing the dialog.
            shareDocument(new SharingOptions(documentName == null ? "" : documentName));
        } else {
            DocumentSharingDialogConfiguration.Builder configurationBuilder = new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, currentPage);
            // Empty names, like null, leave the builder's default name in place.
            if (!TextUtils.isEmpty(documentName)) {
                configurationBuilder.initialDocumentName(documentName);
            }

            configurationBuilder.setSavingFlow(true, activity);
            // Saving defaults the page selection to all pages rather than the current page.
            configurationBuilder.setInitialPagesSpinnerAllPages(true);

            BaseDocumentSharingDialog baseDocumentSharingDialog = null;
            if (documentSharingDialogFactory != null) {
                baseDocumentSharingDialog = documentSharingDialogFactory.createDocumentSharingDialog();
            }

            isShowingSharingDialog = true;
            DocumentSharingDialog.show(baseDocumentSharingDialog, activity.getSupportFragmentManager(),
                configurationBuilder.build(), getDocumentSharingDialogListener());
        }
    }

    /**
     * Silently does nothing if the activity was detached before the dialog was accepted.
     */
    private void shareDocument(@NonNull SharingOptions sharingOptions) {
        if (activity == null) {
            return;
        }

        // Replaces any earlier controller; only the most recent share is kept.
        documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, sharingOptions);
        Modules.getAnalytics().event("share")
            .addString("action", shareAction.name()).send();
    }

    /**
     * Hides the sharing dialog if it is visible currently.
     */
    public void dismiss() {
        if (activity == null) {
            return;
        }

        DocumentSharingDialog.hide(activity.getSupportFragmentManager());
    }

    /**
     * @return the current document sharing controller, or null if sharing was not started yet.
     */
    @Nullable
    public DocumentSharingController getDocumentSharingController() {
        return documentSharingController;
    }

    /**
     * Returns whether the sharing dialog is currently shown.
     */
    public boolean isShowingSharingDialog() {
        return isShowingSharingDialog;
    }

    @NonNull
    private DocumentSharingDialog.SharingDialogListener getDocumentSharingDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions sharingOptions) {
                isShowingSharingDialog = false;
                shareDocument(sharingOptions);
            }

            @Override
            public void onDismiss() {
                isShowingSharingDialog = false;
            }
        };
    }
}
