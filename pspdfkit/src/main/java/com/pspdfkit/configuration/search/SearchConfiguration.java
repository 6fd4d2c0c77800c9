/*
 * Describes text search settings through abstract getters implemented by the AutoValue-generated
 * subclass AutoValue_SearchConfiguration, which only the hand-written Builder creates. The Builder
 * holds defaults (search from 2 characters, 80-character snippets, start on the current page, no
 * result limit), and build passes them to the generated constructor.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Settings of the text search UI.
 */
@AutoValue
public abstract class SearchConfiguration implements Parcelable {

    public abstract int getStartSearchChars();

    public abstract int getSnippetLength();

    public abstract boolean isStartSearchOnCurrentPage();

    /** Upper limit of search results, or null for no limit. */
    @Nullable
    public abstract Integer getMaxSearchResults();

    /**
     * {@link SearchConfiguration} builder.
     */
    public static final class Builder {

        private int startSearchChars = 2;
        private int snippetLength = 80;
        private boolean startSearchOnCurrentPage = true;
        @Nullable private Integer maxSearchResults = null;

        @NonNull
        public Builder setStartSearchChars(@IntRange(from = 1) int startSearchChars) {
            this.startSearchChars = startSearchChars;
            return this;
        }

        @NonNull
        public Builder setSnippetLength(@IntRange(from = 1) int snippetLength) {
            this.snippetLength = snippetLength;
            return this;
        }

        @NonNull
        public Builder setStartSearchOnCurrentPage(boolean startSearchOnCurrentPage) {
            this.startSearchOnCurrentPage = startSearchOnCurrentPage;
            return this;
        }

        @NonNull
        public Builder setMaxSearchResults(@Nullable Integer maxSearchResults) {
            this.maxSearchResults = maxSearchResults;
            return this;
        }

        @NonNull
        public SearchConfiguration build() {
            // The arguments must follow the declaration order of the abstract getters, since
            // AutoValue's generated constructor takes the properties in that order.
            return new AutoValue_SearchConfiguration(startSearchChars, snippetLength, startSearchOnCurrentPage, maxSearchResults);
        }
    }
}
