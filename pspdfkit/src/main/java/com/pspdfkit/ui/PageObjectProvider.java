package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Set;

/**
 * Provides objects for pages; may limit itself to a set of pages.
 */
public abstract class PageObjectProvider {

    /** The filter of a provider that serves every page. */
    public static final Set<Integer> NO_FILTERED_PAGES = Collections.emptySet();

    @NonNull private Set<Integer> filteredPages = NO_FILTERED_PAGES;

    /** The pages this provider is limited to, or {@link #NO_FILTERED_PAGES} for all pages. */
    @NonNull
    public Set<Integer> getFilteredPages() {
        return filteredPages;
    }

    public void setFilteredPages(@Nullable Set<Integer> filteredPages) {
        this.filteredPages = filteredPages != null ? filteredPages : NO_FILTERED_PAGES;
    }
}
