package com.pspdfkit.internal.document.editor;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Listener used for notifying about document processing complete.
 */
public interface OnFileWriteCompleteListener {

    /**
     * Called when the document has been saved.
     */
    void onDocumentSaved();

    /**
     * Called when the document has been exported.
     *
     * @param path Uri of the exported document.
     */
    void onDocumentExported(@NonNull Uri path);

}
