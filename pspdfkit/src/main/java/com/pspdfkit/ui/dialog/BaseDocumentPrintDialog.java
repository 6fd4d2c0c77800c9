package com.pspdfkit.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.document.printing.PrintOptions;

/**
 * Base of the dialogs that ask for print options. The document's page count, the current page and
 * the document name are given in the arguments; a subclass reports the chosen options with
 * {@link #accept(PrintOptions)}.
 */
public abstract class BaseDocumentPrintDialog extends AppCompatDialogFragment {

    private static final String ARG_CURRENT_PAGE = "PrintDialog.CurrentPage";
    private static final String ARG_PAGE_COUNT = "PrintDialog.PageCount";
    private static final String ARG_DOCUMENT_NAME = "PrintDialog.DocumentName";

    @Nullable private DocumentPrintDialog.PrintDialogListener listener;

    void setPrintArguments(@IntRange(from = 0) int currentPage, @IntRange(from = 0) int pageCount, @NonNull String documentName) {
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_CURRENT_PAGE, currentPage);
        arguments.putInt(ARG_PAGE_COUNT, pageCount);
        arguments.putString(ARG_DOCUMENT_NAME, documentName);
        setArguments(arguments);
    }

    void setListener(@Nullable DocumentPrintDialog.PrintDialogListener listener) {
        this.listener = listener;
    }

    @IntRange(from = 0)
    protected int getCurrentPage() {
        return requireArguments().getInt(ARG_CURRENT_PAGE);
    }

    @IntRange(from = 0)
    protected int getPageCount() {
        return requireArguments().getInt(ARG_PAGE_COUNT);
    }

    @NonNull
    protected String getDocumentName() {
        final String name = requireArguments().getString(ARG_DOCUMENT_NAME);
        return name != null ? name : "";
    }

    /** Hands the options to the listener and closes the dialog. */
    protected void accept(@NonNull PrintOptions options) {
        final DocumentPrintDialog.PrintDialogListener currentListener = listener;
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
