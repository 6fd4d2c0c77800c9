package com.pspdfkit.internal.document

internal class RtlVerticalDoublePageIndexConverter(
    private val pageCount: Int,
    private val isFirstPageAlwaysSingle: Boolean,
) : PageIndexConverter {

    override fun getAdapterIndexFromPageIndex(pageIndex: Int): Int {
        return invert(pageIndex)
    }

    override fun getPageIndexFromAdapterIndex(adapterIndex: Int): Int {
        return invert(adapterIndex)
    }

    /**
     * Each mapping is its own inverse, so the same function serves both directions. With 4 pages:
     * 0↔1 and 2↔3, or 0, 2↔1, 3 when the first page is single. With 5 pages: 0↔1, 2↔3, 4, or 0,
     * 1↔2, 3↔4 when the first page is single.
     */
    private fun invert(position: Int): Int {
        return when {
            // If the first page is always single we can be sure it will not be moved around.
            position == 0 && isFirstPageAlwaysSingle -> {
                0
            }
            // A document with even page count.
            pageCount % 2 == 0 -> when {
                // If we always display the first page as a single one we need slightly different logic.
                isFirstPageAlwaysSingle -> when {
                    // The last page is always positioned in the same place.
                    position == pageCount - 1 -> position
                    // If the first page is single we need to position the remainder of pages differently.
                    // Even pages should be moved left. Odd pages should be moved right.
                    position % 2 == 0 -> position - 1
                    else -> position + 1
                }
                // Pages form pairs starting with the first page, so we swap the pages within each pair.
                position % 2 == 1 -> position - 1
                else -> position + 1
            }
            // A document with odd page count.
            isFirstPageAlwaysSingle -> when {
                // If the first page is single we need to position the remainder of pages differently.
                // Even pages should be moved left. Odd pages should be moved right.
                position % 2 == 0 -> position - 1
                else -> position + 1
            }
            // The last page is always rendered as a single page. It will not be moved around.
            position == pageCount - 1 -> position
            // The other pages form pairs starting with the first page, so we swap the pages within each pair.
            position % 2 == 1 -> position - 1
            else -> position + 1
        }
    }
}
