package com.pspdfkit.document.search;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;
import com.pspdfkit.document.PdfDocument;

/**
 * A match of a text search: where it is and a snippet of the text around it. Results order by
 * page, then by position on the page.
 */
public final class SearchResult implements Comparable<SearchResult> {

    /** Text around a match, and the match's range within that text. */
    public static final class TextSnippet {
        @NonNull public final String text;
        @NonNull public final Range rangeInSnippet;

        public TextSnippet(@NonNull String text, @NonNull Range rangeInSnippet) {
            this.text = text;
            this.rangeInSnippet = rangeInSnippet;
        }
    }

    @NonNull public final PdfDocument document;
    @IntRange(from = 0) public final int pageIndex;
    @NonNull public final TextBlock textBlock;
    @Nullable public final TextSnippet snippet;

    public SearchResult(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex,
                        @NonNull TextBlock textBlock, @Nullable TextSnippet snippet) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
        this.snippet = snippet;
    }

    @Override
    public int compareTo(@NonNull SearchResult other) {
        if (pageIndex != other.pageIndex) return Integer.compare(pageIndex, other.pageIndex);
        return Integer.compare(textBlock.range.getStartPosition(), other.textBlock.range.getStartPosition());
    }
}
