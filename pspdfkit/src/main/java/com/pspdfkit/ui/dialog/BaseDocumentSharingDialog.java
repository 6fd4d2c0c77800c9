/*
 * Keeps the five values of a sharing configuration in the fragment's argument bundle, which the
 * fragment framework restores after recreation, and reads them back through protected getters
 * while a subclass builds its dialog. Each getter calls requireArguments, so setConfiguration has
 * to run before the dialog is created. The listener lives only in a field, so after recreation it
 * stays null until set again. Closing through accept reports onAccept alone, while any other
 * closing reports onDismiss.
 */
package com.pspdfkit.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.document.sharing.SharingOptions;

/**
 * Base of the dialogs that ask how a copy of the document is shared. The configuration's values
 * are kept in the arguments; a subclass reports the chosen options with
 * {@link #accept(SharingOptions)}.
 */
public abstract class BaseDocumentSharingDialog extends AppCompatDialogFragment {

    private static final String ARG_TITLE = "SharingDialog.Title";
    private static final String ARG_POSITIVE_BUTTON = "SharingDialog.PositiveButton";
    private static final String ARG_DOCUMENT_NAME = "SharingDialog.DocumentName";
    private static final String ARG_CURRENT_PAGE = "SharingDialog.CurrentPage";
    private static final String ARG_ALL_PAGES = "SharingDialog.AllPages";

    @Nullable private DocumentSharingDialog.SharingDialogListener listener;

    /**
     * Replaces any earlier arguments with a new bundle; DocumentSharingDialog.show calls this
     * before it shows the fragment.
     */
    void setConfiguration(@NonNull DocumentSharingDialogConfiguration configuration) {
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, configuration.getDialogTitle());
        arguments.putString(ARG_POSITIVE_BUTTON, configuration.getPositiveButtonText());
        arguments.putString(ARG_DOCUMENT_NAME, configuration.getInitialDocumentName());
        arguments.putInt(ARG_CURRENT_PAGE, configuration.getCurrentPage());
        arguments.putBoolean(ARG_ALL_PAGES, configuration.isInitialPagesSpinnerAllPages());
        setArguments(arguments);
    }

    void setListener(@Nullable DocumentSharingDialog.SharingDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected String getDialogTitle() {
        // Falls back to an empty string when no string is stored under the key.
        return requireArguments().getString(ARG_TITLE, "");
    }

    @NonNull
    protected String getPositiveButtonText() {
        return requireArguments().getString(ARG_POSITIVE_BUTTON, "");
    }

    @NonNull
    protected String getInitialDocumentName() {
        return requireArguments().getString(ARG_DOCUMENT_NAME, "");
    }

    protected int getCurrentPage() {
        // Reads 0 when the key is missing.
        return requireArguments().getInt(ARG_CURRENT_PAGE);
    }

    protected boolean isInitialPagesSpinnerAllPages() {
        return requireArguments().getBoolean(ARG_ALL_PAGES);
    }

    /** Hands the options to the listener and closes the dialog. */
    protected void accept(@NonNull SharingOptions options) {
        final DocumentSharingDialog.SharingDialogListener currentListener = listener;
        // The field is cleared before the callback and before dismiss, so the onDismiss that
        // dismiss triggers finds no listener and reports no second result.
        listener = null;
        if (currentListener != null) {
            currentListener.onAccept(options);
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
