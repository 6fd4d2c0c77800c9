/*
 * An identity mapping for layouts where pages are not reordered, so a page index and its adapter
 * index are always the same number.
 */
package com.pspdfkit.internal.document

internal class DefaultPageIndexConverter : PageIndexConverter {
    override fun getAdapterIndexFromPageIndex(pageIndex: Int): Int {
        return pageIndex
    }

    override fun getPageIndexFromAdapterIndex(adapterIndex: Int): Int {
        return adapterIndex
    }
}
