/*
 * Builds the bookmarks page of the outline pager entirely in code: a list of bookmark rows over a
 * bar with an add button and an edit button. setDocument loads the document's bookmarks into the
 * adapter, together with a resolver that the adapter asks for page labels, page text and
 * thumbnails. Adding a bookmark goes to the document's bookmark provider first, then reloads the
 * whole list. A swipe removal is passed to the provider, and its result is reported back to the
 * adapter. One editing flag decides the mode, and the adapter, the touch helper and the edit icon
 * all follow it.
 */
package com.pspdfkit.internal.views.outline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.createRenderOptionsFromJava
import com.pspdfkit.internal.utilities.ConfigurationUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemDecoration
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemTouchHelper
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * The bookmarks tab: the document's bookmarks with their page thumbnail and text. The bar below
 * adds a bookmark for the current page and switches to editing, where rows can be moved and
 * swiped away to delete them. A tap on a bookmark is handed to the listener and closes the
 * outline.
 */
@SuppressLint("ViewConstructor")
internal class BookmarkListView(
    context: Context,
    private val onItemTappedListener: OnItemTappedListener<Bookmark>,
) : OutlinePagerBaseView<Bookmark>(context), BookmarkListAdapter.BookmarkListAdapterListener {

    /**
     * The adapter takes this view as its listener, so clicks, removals and position changes come
     * back to the overrides near the end of the class.
     */
    private val adapter = BookmarkListAdapter(context, this)
    /**
     * Property initializers run in declaration order, and each of these three takes the one before
     * it, so the adapter, touch helper and decoration must stay declared in this order.
     */
    private val touchHelper = BookmarksItemTouchHelper(adapter)
    private val itemDecoration = BookmarksItemDecoration(touchHelper)
    private val emptyText = TextView(context)
    private val bottomBar = LinearLayout(context)
    private val addButton = ImageButton(context)
    private val editButton = ImageButton(context)
    /**
     * Stays null until setDocument gets a document; while it is null, the add button does nothing.
     */
    private var document: InternalPdfDocument? = null
    /**
     * Null when either the document or the configuration passed to setDocument was null, and the
     * adapter then gets a null resolver.
     */
    private var metadataResolver: BookmarkMetadataResolver? = null
    /**
     * Kept so the edit icon can be redrawn whenever editing toggles; until applyTheme runs, both
     * bar buttons have no icon.
     */
    private var themeConfiguration: OutlineViewThemeConfiguration? = null
    /**
     * The page that the add button bookmarks; it is 0 until setCurrentPageIndex is called.
     */
    private var currentPageIndex = 0
    private var editing = false

    /** Whether bookmarks may be added, moved and deleted. */
    var isBookmarkEditingEnabled = true
        set(value) {
            // Setting false also leaves editing mode through setEditing, so the adapter and touch
            // helper are switched out of it; setting true shows the bar but does not enter
            // editing.
            field = value
            bottomBar.visibility = if (value) VISIBLE else GONE
            if (!value) setEditing(false)
        }

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(itemDecoration)
        // The platform ItemTouchHelper runs drags and swipes on the list through touchHelper as
        // its callback.
        ItemTouchHelper(touchHelper).attachToRecyclerView(recyclerView)

        emptyText.text = LocalizationUtils.getString(context, R.string.pspdf__bookmarks_empty)
        // Starts hidden; updateEmptyState shows it once the adapter has no items.
        emptyText.visibility = GONE

        // The same 48 dp size is used for each square button and for the height of the bar.
        val buttonSize = ViewUtils.dpToPx(context, 48)
        // Colour 0 is fully transparent, so only the themed icon is drawn on the button.
        addButton.setBackgroundColor(0)
        addButton.contentDescription = LocalizationUtils.getString(context, R.string.pspdf__bookmark)
        addButton.setOnClickListener { addBookmarkForCurrentPage() }
        editButton.setBackgroundColor(0)
        editButton.contentDescription = LocalizationUtils.getString(context, R.string.pspdf__edit)
        // Each tap flips the mode, and the icon swaps between the edit and done drawables.
        editButton.setOnClickListener { setEditing(!editing) }
        bottomBar.orientation = LinearLayout.HORIZONTAL
        bottomBar.gravity = Gravity.CENTER_VERTICAL
        bottomBar.addView(addButton, LinearLayout.LayoutParams(buttonSize, buttonSize))
        // A zero-sized view with weight 1 takes all spare width, which pushes the add button to
        // the left edge and the edit button to the right.
        bottomBar.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        bottomBar.addView(editButton, LinearLayout.LayoutParams(buttonSize, buttonSize))

        val listContainer = FrameLayout(context)
        listContainer.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The empty text sits centred over the list in the same frame, so it shows where the rows
        // would be.
        listContainer.addView(emptyText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // Height 0 with weight 1 lets the list take all height left over after the fixed-height
        // bar.
        content.addView(listContainer, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        content.addView(bottomBar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonSize))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__bookmarks)

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_bookmarks

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        this.document = document
        // A new resolver is made for each document, so page texts cached for an earlier document
        // are not carried over.
        metadataResolver = if (document != null && configuration != null) DocumentMetadataResolver(document, configuration) else null
        // A null document or provider yields an empty list, which makes the empty text appear.
        adapter.setBookmarks(document?.bookmarkProvider?.getBookmarks()?.toMutableList() ?: mutableListOf(), metadataResolver)
        updateEmptyState()
    }

    /** The page the viewer shows; it gets new bookmarks and is marked in the list. */
    fun setCurrentPageIndex(pageIndex: Int) {
        currentPageIndex = pageIndex
        adapter.setCurrentPageIndex(pageIndex)
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        // Stored before updateEditIcon runs below, because that method reads this field.
        this.themeConfiguration = themeConfiguration
        setBackgroundColor(themeConfiguration.backgroundColor)
        emptyText.setTextColor(themeConfiguration.defaultTextColor)
        bottomBar.setBackgroundColor(themeConfiguration.bookmarksBarBackgroundColor)
        addButton.setImageDrawable(
            ViewUtils.getDrawable(context, themeConfiguration.bookmarksAddIcon, themeConfiguration.bookmarksBarIconColor)
        )
        // The edit icon depends on both the theme and the editing flag, so it goes through the
        // same helper that setEditing uses.
        updateEditIcon()
        adapter.setItemColorsAndIcons(
            themeConfiguration.defaultTextColor,
            themeConfiguration.bookmarksCurrentPageColor,
            themeConfiguration.backgroundColor,
            themeConfiguration.bookmarksDragHandleIconColor,
            themeConfiguration.bookmarksDragHandleIcon
        )
        touchHelper.setSwipeBackground(
            themeConfiguration.bookmarksDeleteBackgroundColor,
            ViewUtils.getDrawable(context, themeConfiguration.bookmarksDeleteIcon, themeConfiguration.bookmarksDeleteIconColor)
        )
        itemDecoration.setBackgroundColor(themeConfiguration.backgroundColor)
    }

    /**
     * The only place the mode changes, which keeps the field, the adapter, the touch helper and
     * the icon in agreement.
     */
    private fun setEditing(editing: Boolean) {
        this.editing = editing
        adapter.setEditing(editing)
        touchHelper.setEditing(editing)
        updateEditIcon()
    }

    private fun updateEditIcon() {
        // Returns with no icon when no theme has arrived yet; applyTheme calls back here later.
        val theme = themeConfiguration ?: return
        val icon = if (editing) theme.bookmarksDoneIcon else theme.bookmarksEditIcon
        editButton.setImageDrawable(ViewUtils.getDrawable(context, icon, theme.bookmarksBarIconColor))
    }

    private fun addBookmarkForCurrentPage() {
        val document = document ?: return
        val provider = document.bookmarkProvider
        val bookmark = Bookmark(currentPageIndex)
        // The list is reloaded only when the provider accepts the bookmark; on false, the view is
        // left as it was. After a reload, indexOf finds where the provider placed the new
        // bookmark, and that row is highlighted.
        if (provider.addBookmark(bookmark)) {
            val bookmarks = provider.getBookmarks().toMutableList()
            adapter.setBookmarks(bookmarks, metadataResolver)
            adapter.highlightItem(bookmarks.indexOf(bookmark))
            updateEmptyState()
        }
    }

    private fun updateEmptyState() {
        // Reads the adapter's count, so it is called after each setBookmarks and after each
        // removal.
        emptyText.visibility = if (adapter.itemCount == 0) VISIBLE else GONE
    }

    override fun onItemClicked(bookmark: Bookmark, position: Int) {
        // The hide notification goes out before the listener learns of the tapped bookmark.
        notifyOnHideListener()
        onItemTappedListener.onItemTapped(this, bookmark)
    }

    override fun onItemRemoved(bookmark: Bookmark, position: Int): Boolean {
        // The "== true" check turns a missing document or provider into false, which tells the
        // adapter the bookmark was not removed.
        val removed = document?.bookmarkProvider?.removeBookmark(bookmark) == true
        // Posted so that the empty check runs after this callback has returned, not against the
        // count as it stands during the callback.
        post { updateEmptyState() }
        return removed
    }

    // Bookmarks are kept ordered by page, so a moved row takes its place again on the next load.
    override fun onItemPositionSet(bookmark: Bookmark, position: Int) {}

    /** Reads page labels, page text and page thumbnails of the document for the list. */
    private class DocumentMetadataResolver(
        private val document: InternalPdfDocument,
        configuration: PdfConfiguration,
    ) : BookmarkMetadataResolver {
        /**
         * Built once per resolver; its hashCode serves as the id from getRenderConfigurationId.
         */
        private val renderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, document)
        private val excludedAnnotationTypes = ArrayList(configuration.excludedAnnotationTypes)
        /**
         * Written inside the Maybe callable, which runs on whichever thread subscribes, and read
         * by getCachedPageText, so a concurrent map is used.
         */
        private val pageTexts = ConcurrentHashMap<Int, String>()

        override fun getPageLabel(bookmark: Bookmark): String? = document.getPageLabel(bookmark.pageIndex, false)

        /**
         * Null until getPageText has run for that page.
         */
        override fun getCachedPageText(bookmark: Bookmark): String? = pageTexts[bookmark.pageIndex]

        override fun getPageText(bookmark: Bookmark): Maybe<String> = Maybe.fromCallable {
            // Trims both ends and folds each run of whitespace into one space; for example, "
            // Intro\n\n  text " becomes "Intro text".
            val text = document.getPageText(bookmark.pageIndex).trim().replace(Regex("\\s+"), " ")
            // Text is cut to MAX_TEXT_LENGTH characters, and shorter text is kept whole; the
            // result is cached under its page index before it is emitted.
            text.substring(0, min(text.length, MAX_TEXT_LENGTH)).also { pageTexts[bookmark.pageIndex] = it }
        }

        override fun getRenderConfigurationId(): Int = renderConfiguration.hashCode()

        override fun getPageThumbnail(bookmark: Bookmark, size: Size): Single<Bitmap> {
            val pageSize = document.getPageSize(bookmark.pageIndex)
            // The smaller ratio fits the page inside the requested size while keeping its aspect
            // ratio; for example, a 600x800 page into 100x100 gives scale 0.125 and a 75x100
            // bitmap.
            val scale = min(size.width / pageSize.width, size.height / pageSize.height)
            // Each side is held at one pixel or more in case the scaled side truncates to 0, as it
            // can for a very thin page.
            val bitmapSize = android.util.Size(max(1, (pageSize.width * scale).toInt()), max(1, (pageSize.height * scale).toInt()))
            val options = createRenderOptionsFromJava(
                document, bookmark.pageIndex, null, bitmapSize, renderConfiguration, 5, null, false,
                excludedAnnotationTypes, emptyList(), 0
            )
            return PageRenderer.renderFullPage(options)
        }
    }

    private companion object {
        const val MAX_TEXT_LENGTH = 200
    }
}
