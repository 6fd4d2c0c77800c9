package com.pspdfkit.internal.views.adapters.bookmarks;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

/**
 * Supplies what the bookmark list shows for a bookmark besides its name: the label, text and
 * thumbnail of its page.
 */
public interface BookmarkMetadataResolver {

    /** The label of the bookmark's page, or {@code null} if the page has none. */
    @Nullable
    String getPageLabel(@NonNull Bookmark bookmark);

    /** The page text if it was loaded before, else {@code null}. */
    @Nullable
    String getCachedPageText(@NonNull Bookmark bookmark);

    /** Loads the text of the bookmark's page. */
    @NonNull
    Maybe<String> getPageText(@NonNull Bookmark bookmark);

    /** Identifies how thumbnails are rendered now; it changes when they must be rendered anew. */
    int getRenderConfigurationId();

    /** Renders the bookmark's page to fit in the given size. */
    @NonNull
    Single<Bitmap> getPageThumbnail(@NonNull Bookmark bookmark, @NonNull Size size);
}
