/*
 * Stacks a single-line query field, an indeterminate progress bar and a list of hits, and starts
 * hidden. Every change to the query text calls search. search disposes the running search and
 * clears the adapter. Then, once there is a document and the query is long enough, it searches
 * each page in order on an IO thread, caps the number of hits, and hands them to the adapter on
 * the main thread in batches. The current document, the running search's disposable and the
 * adapter's results are the state that search, hide, setDocument and clearDocument share.
 */
package com.pspdfkit.ui.search

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.search.SearchConfiguration
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextBlock
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.search.SearchResult
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.text.SearchResultsAdapter
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.listeners.OnVisibilityChangedListener
import com.pspdfkit.ui.PSPDFKitViews
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.math.max
import kotlin.math.min

/**
 * The viewer's search: a query field over the list of hits. The document's text is searched page
 * by page, ignoring case, as soon as the query has the configured number of characters; each hit
 * is listed with its page and a snippet in which it is highlighted. A tap on a hit is handed to
 * the [OnSearchResultSelectedListener], which shows its page.
 */
open class PdfSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), PSPDFKitViews.PSPDFView {

    /** Told when the user picks a hit of the search. */
    fun interface OnSearchResultSelectedListener {
        fun onSearchResultSelected(result: SearchResult)
    }

    private val queryField = EditText(context)
    private val progressBar = ProgressBar(context)
    private val resultsList = ListView(context)
    /**
     * Assigned in init, once the list theme is built.
     */
    private val adapter: SearchResultsAdapter
    private val visibilityListeners = mutableListOf<OnVisibilityChangedListener>()
    private var document: InternalPdfDocument? = null
    private var searchConfiguration: SearchConfiguration = SearchConfiguration.Builder().build()
    private var searchDisposable: Disposable? = null
    /**
     * It overrides nothing, so document events leave this view unchanged.
     */
    private val documentListener = object : DocumentListener {}

    var onSearchResultSelectedListener: OnSearchResultSelectedListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(ThemeUtils.getDefaultBackgroundColor(context))
        val theme = SearchResultsAdapter.ListItemTheme().apply {
            setListItemBackgroundColor(Color.TRANSPARENT)
            setListItemTitleColor(Color.GRAY)
            setListItemSubtitleColor(Color.DKGRAY)
            setHighlightBackgroundColor(ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent))
            setHighlightTextColor(Color.WHITE)
        }
        adapter = SearchResultsAdapter(this, theme, R.layout.pspdf__search_result_item)
        resultsList.adapter = adapter
        resultsList.setOnItemClickListener { _, _, position, _ ->
            onSearchResultSelectedListener?.onSearchResultSelected(adapter.getItem(position))
        }

        queryField.hint = LocalizationUtils.getString(context, R.string.pspdf__activity_menu_search)
        queryField.setSingleLine()
        queryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every edit restarts the search with the full current text.
                search(s?.toString().orEmpty())
            }
        })
        progressBar.isIndeterminate = true
        progressBar.visibility = GONE

        addView(queryField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(resultsList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // The view stays hidden until show is called.
        visibility = GONE
    }

    /** Sets how many characters start a search, the snippet length and the most hits listed. */
    fun setSearchConfiguration(searchConfiguration: SearchConfiguration) {
        this.searchConfiguration = searchConfiguration
    }

    /** Searches the document for [query]; a query shorter than the configured start length clears the list. */
    fun search(query: String) {
        // The previous search is disposed before the list is cleared, so batches from the old
        // query are not added to the new list.
        searchDisposable = searchDisposable.safelyDispose()
        adapter.getResults().clear()
        adapter.notifyDataSetChanged()
        // Without a document, the list simply stays empty.
        val document = document ?: return
        // Example: with a start length of 3, typing "ab" only clears the list, while "abc" starts
        // a search.
        if (query.length < searchConfiguration.startSearchChars) {
            progressBar.visibility = GONE
            return
        }
        progressBar.visibility = VISIBLE
        // With no configured maximum, there is no cap on the hits.
        val maxResults = searchConfiguration.maxSearchResults?.toLong() ?: Long.MAX_VALUE
        // Pages are searched one after another in page order, so hits stay sorted by page. take
        // stops the search once the cap is reached, and buffer groups the hits by
        // PUBLISH_BATCH_SIZE, so the last group may be smaller. Page text is read on the IO
        // scheduler, while adding results and hiding the progress bar run on the main thread.
        searchDisposable = Observable.range(0, document.getPageCount())
            .concatMapIterable { pageIndex -> searchPage(document, pageIndex, query) }
            .take(maxResults)
            .buffer(PUBLISH_BATCH_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progressBar.visibility = GONE }
            .subscribe { results -> adapter.addResults(results) }
    }

    private fun searchPage(document: InternalPdfDocument, pageIndex: Int, query: String): List<SearchResult> {
        // Each occurrence becomes one hit, made of its range in the page text, the page's markup
        // rectangles for that range, the matched text and a snippet.
        val text = document.getPageText(pageIndex)
        val results = mutableListOf<SearchResult>()
        var start = text.indexOf(query, ignoreCase = true)
        while (start >= 0) {
            val range = Range(start, query.length)
            val rects = document.getPdfPage(pageIndex).getPageTextRange(start, query.length)
                ?.let { NativeConverters.nativeRectDescriptorsToRects(it.markupRects) }
                .orEmpty()
            // The matched text keeps the page's own letter case, which may differ from the
            // query's.
            val textBlock = TextBlock.create(pageIndex, range, rects, text.substring(start, start + query.length))
            results.add(SearchResult(document, pageIndex, textBlock, snippet(text, start, query.length)))
            // The next search starts after the whole hit, so hits never overlap: in "aaaa", the
            // query "aa" is found at 0 and 2. max(1, ...) keeps an empty query from matching the
            // same index again.
            start = text.indexOf(query, start + max(1, query.length), ignoreCase = true)
        }
        return results
    }

    /** The text around a hit, about the configured snippet length long, with the hit's place in it. */
    private fun snippet(text: String, start: Int, length: Int): SearchResult.TextSnippet {
        // Example: a snippet length of 80 and a 10-character hit give 35 characters on each side;
        // a hit longer than the snippet length gets no context.
        val context = max(0, (searchConfiguration.snippetLength - length) / 2)
        // Both ends are cut at the bounds of the text, so near the start or end of a page the
        // snippet is shorter rather than shifted.
        val snippetStart = max(0, start - context)
        val snippetEnd = min(text.length, start + length + context)
        // Line breaks become spaces so the snippet stays on one line; the length does not change,
        // so the range still fits.
        val snippet = text.substring(snippetStart, snippetEnd).replace('\n', ' ')
        // The hit's range is relative to the snippet: a hit at 100 with 35 characters of context
        // starts at 35.
        return SearchResult.TextSnippet(snippet, Range(start - snippetStart, length))
    }

    override fun getPSPDFViewType(): PSPDFKitViews.Type = PSPDFKitViews.Type.VIEW_SEARCH

    override fun show() {
        visibility = VISIBLE
        // Focus moves to the query field, so typing starts there.
        queryField.requestFocus()
        // The listeners are copied before the calls, so a listener may remove itself during its
        // callback.
        visibilityListeners.toList().forEach { it.onShow(this) }
    }

    override fun hide() {
        visibility = GONE
        // Hiding stops a running search, but the query and the hits already listed stay.
        searchDisposable = searchDisposable.safelyDispose()
        progressBar.visibility = GONE
        visibilityListeners.toList().forEach { it.onHide(this) }
    }

    override fun isDisplayed(): Boolean = visibility == View.VISIBLE

    override fun setDocument(document: PdfDocument, configuration: PdfConfiguration) {
        // A document that is not an InternalPdfDocument makes this cast throw; searchPage needs
        // the internal type for page text and text ranges.
        this.document = document as InternalPdfDocument
        // A query typed before the document arrived is run now.
        if (queryField.text.isNotEmpty()) search(queryField.text.toString())
    }

    override fun clearDocument() {
        // Unlike hide, this empties the list and leaves the view's visibility as it is.
        searchDisposable = searchDisposable.safelyDispose()
        document = null
        adapter.getResults().clear()
        adapter.notifyDataSetChanged()
    }

    override fun getDocumentListener(): DocumentListener = documentListener

    override fun addOnVisibilityChangedListener(listener: OnVisibilityChangedListener) {
        visibilityListeners.add(listener)
    }

    override fun removeOnVisibilityChangedListener(listener: OnVisibilityChangedListener) {
        visibilityListeners.remove(listener)
    }

    /**
     * Example: 45 hits arrive as batches of 20, 20 and 5.
     */
    private companion object {
        /** Hits are handed to the list in batches of this size. */
        const val PUBLISH_BATCH_SIZE = 20
    }
}
