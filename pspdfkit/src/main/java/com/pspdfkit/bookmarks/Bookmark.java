/*
 * Represents a bookmark as a page index, an optional name and a string id that decides identity.
 * The constructors chain down to the three-argument one, and a random UUID is generated when no id
 * is given. equals and hashCode use only the id, while compareTo sorts by page and then by name,
 * so two bookmarks can compare as 0 and still be unequal.
 */
package com.pspdfkit.bookmarks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * A bookmark of a document: a page and an optional name.
 */
public final class Bookmark implements Comparable<Bookmark> {

    @NonNull private final String uuid;
    @Nullable private final String name;
    @NonNull private final Integer pageIndex;

    public Bookmark(int pageIndex) {
        this(null, pageIndex);
    }

    public Bookmark(@Nullable String name, int pageIndex) {
        this(UUID.randomUUID().toString(), name, pageIndex);
    }

    /**
     * Takes the id as given, so an existing bookmark can be recreated with its original identity.
     */
    public Bookmark(@NonNull String uuid, @Nullable String name, int pageIndex) {
        this.uuid = uuid;
        this.name = name;
        this.pageIndex = pageIndex;
    }

    /** Identifies the bookmark. */
    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public Integer getPageIndex() {
        return pageIndex;
    }

    /** Orders bookmarks by page, then by name; unnamed ones first. */
    @Override
    public int compareTo(@NonNull Bookmark other) {
        final int byPage = pageIndex.compareTo(other.pageIndex);
        if (byPage != 0) {
            return byPage;
        }
        if (name == null || other.name == null) {
            // Names that are null sort first: null against "A" gives -1, "A" against null gives 1,
            // and two nulls give 0.
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Bookmark && uuid.equals(((Bookmark) o).uuid));
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
