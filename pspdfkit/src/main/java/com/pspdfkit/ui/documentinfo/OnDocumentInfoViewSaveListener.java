package com.pspdfkit.ui.documentinfo;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/**
 * Told when the document info view has saved its edits to the document.
 */
public interface OnDocumentInfoViewSaveListener {

    /**
     * Called after the edits of the document info view were written and the document saved.
     *
     * @param document The document that was saved.
     */
    void onDocumentInfoChangesSaved(@NonNull PdfDocument document);
}
