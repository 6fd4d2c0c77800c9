package com.pspdfkit.ui.dialog;

import androidx.annotation.Nullable;

/**
 * Creates the dialog that asks how a copy of the document is shared.
 */
public interface DocumentSharingDialogFactory {

    /** A custom sharing dialog, or null for the default one. */
    @Nullable
    BaseDocumentSharingDialog createDocumentSharingDialog();
}
