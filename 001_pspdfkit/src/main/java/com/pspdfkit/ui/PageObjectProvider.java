package com.pspdfkit.ui;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Provides objects for pages; may limit itself to a set of pages.
 */
public abstract class PageObjectProvider {

    @Nullable private Set<Integer> filteredPages;

    /** The pages this provider is limited to, or null for all pages. */
    @Nullable
    public Set<Integer> getFilteredPages() {
        return filteredPages;
    }

    public void setFilteredPages(@Nullable Set<Integer> filteredPages) {
        this.filteredPages = filteredPages;
    }
}
