package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Keeps the documents of a viewer and which of them is shown.
 */
public interface DocumentCoordinator {

    /** Told when another document is shown. */
    interface OnDocumentVisibleListener {
        void onDocumentVisible(@NonNull DocumentDescriptor documentDescriptor);
    }

    @NonNull
    List<DocumentDescriptor> getDocuments();

    @Nullable
    DocumentDescriptor getVisibleDocument();

    /** Adds a document after the others; the shown one stays. */
    boolean addDocument(@NonNull DocumentDescriptor documentDescriptor);

    /** Shows one of the documents; false if it isn't one of them. */
    boolean setVisibleDocument(@NonNull DocumentDescriptor documentDescriptor);

    /** Replaces all documents with this one and shows it. */
    void setDocument(@NonNull DocumentDescriptor documentDescriptor);

    void addOnDocumentVisibleListener(@NonNull OnDocumentVisibleListener listener);

    void removeOnDocumentVisibleListener(@NonNull OnDocumentVisibleListener listener);
}
