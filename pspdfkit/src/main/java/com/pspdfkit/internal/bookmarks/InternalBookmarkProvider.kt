package com.pspdfkit.internal.bookmarks

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.model.InternalPdfDocument

/** The bookmarks of a document, kept in the order they were added. */
class InternalBookmarkProvider(private val document: InternalPdfDocument) {
    private val bookmarks = ArrayList<Bookmark>()
    private var hasUnsavedChanges = false

    @Synchronized
    fun getBookmarks(): List<Bookmark> = ArrayList(bookmarks)

    /** Adds the bookmark unless it is already there; its page must be in the document. */
    @Synchronized
    fun addBookmark(bookmark: Bookmark): Boolean {
        require(bookmark.pageIndex in 0 until document.pageCount) { "Invalid page index ${bookmark.pageIndex} for the bookmark." }
        if (bookmark in bookmarks) return false
        bookmarks.add(bookmark)
        hasUnsavedChanges = true
        return true
    }

    @Synchronized
    fun removeBookmark(bookmark: Bookmark): Boolean = bookmarks.remove(bookmark).also { if (it) hasUnsavedChanges = true }

    @Synchronized
    fun hasUnsavedChanges(): Boolean = hasUnsavedChanges

    @Synchronized
    fun markBookmarksAsSavedToDisk() {
        hasUnsavedChanges = false
    }
}
