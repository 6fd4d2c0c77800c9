package com.pspdfkit.ui.tabs;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.ui.DocumentDescriptor;

/**
 * Represents an item of a tab bar.
 * <p>
 * This class contains a {@link DocumentDescriptor}
 */
public class PdfTabBarItem {

    /**
     * The document that is presented by this item
     */
    @NonNull
    private final DocumentDescriptor documentDescriptor;

    /**
     * Creates an item for the given document descriptor, which must not be null.
     */
    public PdfTabBarItem(@NonNull DocumentDescriptor documentDescriptor) {
        // Checked here because the @NonNull annotation is not enforced at runtime, so a null
        // descriptor fails at construction instead of later when the tab is shown.
        Preconditions.requireArgumentNotNull(documentDescriptor, "documentDescriptor");

        // Final and set once, so an item always presents the same document.
        this.documentDescriptor = documentDescriptor;
    }

    /**
     * Returns the {@link DocumentDescriptor} associated with this instance
     */
    @NonNull
    public DocumentDescriptor getDocumentDescriptor() {
        return documentDescriptor;
    }
}
