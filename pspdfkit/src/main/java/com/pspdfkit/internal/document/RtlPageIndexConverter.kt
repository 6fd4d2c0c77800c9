/*
 * Reverses index order so that the last page sits at adapter position zero, which gives
 * right-to-left order when scrolling horizontally.
 */
package com.pspdfkit.internal.document

internal class RtlPageIndexConverter(private val pageCount: Int) : PageIndexConverter {

    override fun getAdapterIndexFromPageIndex(pageIndex: Int): Int {
        return invert(pageIndex)
    }

    override fun getPageIndexFromAdapterIndex(adapterIndex: Int): Int {
        return invert(adapterIndex)
    }

    private fun invert(position: Int): Int {
        // The mapping is its own inverse, so both directions share it: with 5 pages, index 1 maps
        // to 3 and 3 maps back to 1.
        return pageCount - 1 - position
    }
}
