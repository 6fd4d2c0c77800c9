/*
 * Feeds a list view with search results: addResults appends a batch to the shared results list,
 * re-sorts it and notifies the view, and getView turns each result into a row with a page label or
 * page number and a snippet whose matched range is highlighted. Rows are inflated once from the
 * given layout, colored and tagged with a holder that caches their two text views, so recycled
 * rows only get new text. The highlight spans are built once from the theme in the constructor,
 * while row colors are read from the same theme object each time a new row is inflated.
 */
package com.pspdfkit.internal.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.utilities.LocalizationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Internal adapter used to show search results.
 */
public class SearchResultsAdapter extends BaseAdapter {

    /**
     * Plain int colors read directly by the adapter and its holder; any color never set stays 0.
     */
    public static class ListItemTheme {
        private int listItemBackgroundColor;
        private int listItemTitleColor;
        private int listItemSubtitleColor;
        private int highlightBackgroundColor;
        private int highlightTextColor;

        public void setListItemBackgroundColor(int listItemBackgroundColor) {
            this.listItemBackgroundColor = listItemBackgroundColor;
        }

        public void setListItemTitleColor(int listItemTitleColor) {
            this.listItemTitleColor = listItemTitleColor;
        }

        public void setListItemSubtitleColor(int listItemSubtitleColor) {
            this.listItemSubtitleColor = listItemSubtitleColor;
        }

        public void setHighlightBackgroundColor(int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
        }

        public void setHighlightTextColor(int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
        }
    }

    private final View hostView;
    private final int searchResultLayoutId;
    /**
     * When true, setPageNumber first asks the document for a page label and only falls back to a
     * numbered string if that label is null.
     */
    private final boolean showPageLabels;

    @NonNull
    private final LayoutInflater inflater;

    /**
     * One span instance, built in the constructor, is attached to every row's snippet rather than
     * a new span per row.
     */
    @NonNull
    public final BackgroundColorSpan highlightSpan;

    @NonNull
    public final ForegroundColorSpan highlightTextColorSpan;
    private final ListItemTheme itemTheme;

    /**
     * Public and also returned by getResults, so code that changes this list directly must call
     * notifyDataSetChanged itself for the view to refresh.
     */
    public final List<SearchResult> results = new ArrayList<>();

    public SearchResultsAdapter(View hostView, @NonNull ListItemTheme theme, @LayoutRes int searchResultLayoutId) {
        // Delegates with showPageLabels set to true, so page labels are used by default.
        this(hostView, theme, searchResultLayoutId, true);
    }

    public SearchResultsAdapter(View hostView, @NonNull ListItemTheme theme, @LayoutRes int searchResultLayoutId,
                                boolean showPageLabels) {
        this.hostView = hostView;
        this.inflater = (LayoutInflater) this.hostView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.highlightSpan = new BackgroundColorSpan(theme.highlightBackgroundColor);
        this.highlightTextColorSpan = new ForegroundColorSpan(theme.highlightTextColor);
        this.itemTheme = theme;
        this.searchResultLayoutId = searchResultLayoutId;
        this.showPageLabels = showPageLabels;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the result itself rather than its position, so it follows the item
        // when addResults re-sorts the list; results with equal hash codes share an id.
        return results.get(position).hashCode();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only brand-new rows are inflated, colored and given a holder; a recycled convertView
        // already carries its holder tag and background from an earlier call.
        if (v == null) {
            v = inflater.inflate(searchResultLayoutId, parent, false);
            v.setBackgroundColor(itemTheme.listItemBackgroundColor);
            SearchResultsHolder holder = new SearchResultsHolder(v.findViewById(R.id.pspdf__search_item_page),
                    v.findViewById(R.id.pspdf__search_item_snippet), itemTheme);
            v.setTag(holder);
        }

        SearchResultsHolder holder = (SearchResultsHolder) v.getTag();
        SearchResult item = results.get(position);
        // Either view may be missing from a custom layout, in which case the holder keeps null and
        // that part of the row is skipped.
        if (holder.pageNumberTextView != null) {
            setPageNumber(holder.pageNumberTextView, item);
        }
        if (holder.snippetTextView != null) {
            SearchResult.TextSnippet snippet = item.snippet;
            if (snippet != null) {
                SpannableString textSnippet = new SpannableString(snippet.text);
                // Positions index into snippet.text: for "the quick fox" with start 4 and end 9,
                // characters 4 to 8, "quick", get both spans.
                int spanStart = snippet.rangeInSnippet.getStartPosition();
                int spanEnd = snippet.rangeInSnippet.getEndPosition();

                // The differing span flags only matter when text is inserted at a span edge, which
                // a SpannableString does not allow.
                textSnippet.setSpan(this.highlightSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textSnippet.setSpan(this.highlightTextColorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.snippetTextView.setText(textSnippet);
            } else {
                // Cleared so a recycled row does not keep the previous result's snippet.
                holder.snippetTextView.setText("");
            }
        }

        return v;
    }

    private void setPageNumber(@NonNull TextView pageNumberTextView, @NonNull SearchResult item) {
        String displayString = null;
        if (showPageLabels) {
            displayString = item.document.getPageLabel(item.pageIndex, false);
        }
        if (displayString == null) {
            // Fallback shows a 1-based number: pageIndex 0 is formatted as page 1.
            displayString = LocalizationUtils.getString(hostView.getContext(), R.string.pspdf__page_with_number,
                    pageNumberTextView, item.pageIndex + 1);
        }
        pageNumberTextView.setText(displayString);
    }

    @NonNull
    public List<SearchResult> getResults() {
        return results;
    }

    public void addResults(@NonNull List<SearchResult> results) {
        this.results.addAll(results);
        // The whole list is re-sorted after every batch so results arriving in several calls stay
        // in SearchResult's natural order; duplicates are kept.
        Collections.sort(this.results);
        notifyDataSetChanged();
    }

    static class SearchResultsHolder {

        @Nullable
        public final TextView pageNumberTextView;

        @Nullable
        public final TextView snippetTextView;

        /**
         * Text colors are applied once here, when the row is first inflated, and are not reapplied
         * on recycling.
         */
        private SearchResultsHolder(@Nullable TextView pageNumberTextView, @Nullable TextView snippetTextView,
                                    @NonNull ListItemTheme theme) {
            this.snippetTextView = snippetTextView;
            this.pageNumberTextView = pageNumberTextView;

            if (this.snippetTextView != null) {
                this.snippetTextView.setTextColor(theme.listItemSubtitleColor);
            }

            if (this.pageNumberTextView != null) {
                this.pageNumberTextView.setTextColor(theme.listItemTitleColor);
            }
        }

    }

}
