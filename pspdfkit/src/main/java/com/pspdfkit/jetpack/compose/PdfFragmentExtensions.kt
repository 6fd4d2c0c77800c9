package com.pspdfkit.jetpack.compose

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PdfFragment

/**
 * Adds a simple page change listener to the [PdfFragment].
 *
 * @param onPageChanged A lambda that is invoked with the new page index whenever the page changes.
 */
public fun PdfFragment.addPageChangedListener(onPageChanged: (pageIndex: Int) -> Unit) {
    // Each call registers a new listener and never removes it, so repeated calls deliver every
    // page change to each callback.
    addDocumentListener(object : DocumentListener {
        override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
            onPageChanged(pageIndex)
        }
    })
}
