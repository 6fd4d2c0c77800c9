package com.pspdfkit.ui.dialog;

import androidx.annotation.Nullable;

/**
 * Creates the dialog that asks for print options.
 */
public interface DocumentPrintDialogFactory {

    /** A custom print dialog, or null for the default one. */
    @Nullable
    BaseDocumentPrintDialog createDocumentPrintDialog();
}
