/*
 * Holds, immutably, the values a sharing dialog starts from; Builder collects them and build
 * copies them into a new instance. BaseDocumentSharingDialog.setConfiguration then stores each
 * value in the dialog's arguments. Title and button text start as the share string, and the name
 * starts as the document's title from PresentationUtils.
 */
package com.pspdfkit.ui.dialog;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.internal.utilities.PresentationUtils;

/**
 * What a sharing dialog shows: its title and button, the initial document name, the current
 * page and whether all pages are selected at first.
 */
public final class DocumentSharingDialogConfiguration {

    @NonNull private final String dialogTitle;
    @NonNull private final String positiveButtonText;
    @NonNull private final String initialDocumentName;
    /**
     * Zero-based page index; the dialog adds 1 for its label and uses the index itself in the
     * shared range.
     */
    private final int currentPage;
    private final boolean initialPagesSpinnerAllPages;

    /**
     * Fields are copied from the builder, so later changes to the builder leave this instance as
     * it is.
     */
    private DocumentSharingDialogConfiguration(@NonNull Builder builder) {
        dialogTitle = builder.dialogTitle;
        positiveButtonText = builder.positiveButtonText;
        initialDocumentName = builder.initialDocumentName;
        currentPage = builder.currentPage;
        initialPagesSpinnerAllPages = builder.initialPagesSpinnerAllPages;
    }

    @NonNull
    public String getDialogTitle() {
        return dialogTitle;
    }

    @NonNull
    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    @NonNull
    public String getInitialDocumentName() {
        return initialDocumentName;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isInitialPagesSpinnerAllPages() {
        return initialPagesSpinnerAllPages;
    }

    public static final class Builder {
        @NonNull private final String dialogTitle;
        @NonNull private String positiveButtonText;
        @NonNull private String initialDocumentName;
        private final int currentPage;
        /**
         * Starts false, so unless it is set the dialog starts with only the current page checked.
         */
        private boolean initialPagesSpinnerAllPages;

        public Builder(@NonNull Context context, @NonNull ShareAction shareAction, @NonNull PdfDocument document,
                       @IntRange(from = 0) int currentPage) {
            // The title is set once here and has no setter, so it stays the share string.
            dialogTitle = context.getString(R.string.pspdf__share);
            positiveButtonText = context.getString(R.string.pspdf__share);
            initialDocumentName = PresentationUtils.getDocumentTitle(context, document);
            this.currentPage = currentPage;
        }

        @NonNull
        public Builder initialDocumentName(@NonNull String initialDocumentName) {
            this.initialDocumentName = initialDocumentName;
            return this;
        }

        /** In the saving flow the copy is saved rather than shared: the dialog confirms with OK. */
        @NonNull
        public Builder setSavingFlow(boolean savingFlow, @NonNull Context context) {
            // false sets the share text back, and the last call wins; no other value is touched.
            positiveButtonText = context.getString(savingFlow ? R.string.pspdf__ok : R.string.pspdf__share);
            return this;
        }

        /** Whether all pages, rather than the current page only, are selected at first. */
        @NonNull
        public Builder setInitialPagesSpinnerAllPages(boolean allPages) {
            initialPagesSpinnerAllPages = allPages;
            return this;
        }

        @NonNull
        public DocumentSharingDialogConfiguration build() {
            // Each call makes a new instance from the builder's current values.
            return new DocumentSharingDialogConfiguration(this);
        }
    }
}
