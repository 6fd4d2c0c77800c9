/*
 * A static factory with a private constructor, so it is never instantiated. Each call wraps the
 * given document in a new InternalBookmarkProvider.
 */
package com.pspdfkit.bookmarks;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * Creates the bookmark provider of a document.
 */
public final class BookmarkProviderFactory {

    private BookmarkProviderFactory() {
    }

    @NonNull
    public static InternalBookmarkProvider fromInternalDocument(@NonNull InternalPdfDocument document) {
        return new InternalBookmarkProvider(document);
    }
}
