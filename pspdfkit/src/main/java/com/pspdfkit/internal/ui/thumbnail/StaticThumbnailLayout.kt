package com.pspdfkit.internal.ui.thumbnail

import androidx.annotation.IntRange
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.StaticThumbnailBarThemeConfiguration
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.Size
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal class StaticThumbnailLayout(private val document: PdfDocument) {

    companion object {
        const val MAX_THUMBNAILS = 25

        @JvmStatic
        fun selectPagesToShowInThumbnails(documentPageCount: Int, maxThumbnails: Int): List<Int> {
            // Bail early for the edge-cases we can easily handle.
            if (maxThumbnails == 0 || documentPageCount == 0) {
                return emptyList()
            }

            // A collection of indices.
            val pages = ArrayList<Int>(maxThumbnails)

            // We have less pages than thumbnails, add all pages.
            if (documentPageCount <= maxThumbnails) {
                // With room for every page, all indices are shown in order.
                for (i in 0 until documentPageCount) {
                    pages.add(i)
                }
                return pages
            }

            // If we just have one thumbnail, add the first page.
            if (maxThumbnails == 1) {
                pages.add(0)
                return pages
            }

            // Generate the minimal amount of pages that we can.
            val averagePageSelectionSkip = (documentPageCount - 1).toFloat() / (maxThumbnails - 1)
            // The loop stops one short of maxThumbnails so the last page can be appended as the
            // final entry; clamping keeps rounding up from passing the last index.
            for (i in 0 until maxThumbnails - 1) {
                pages.add(
                    MathUtils.clamp(
                        ceil((i * averagePageSelectionSkip).toDouble()).toInt(),
                        0,
                        documentPageCount - 1,
                    ),
                )
            }

            // We always want to show the last thumbnail.
            if (!pages.contains(documentPageCount - 1)) {
                pages.add(documentPageCount - 1)
            }

            return pages
        }

        /**
         * Select pages for the horizontal scroll layout in double page mode.
         * The first and last pages are always selected, the remaining space is filled with page pairs
         * chosen using an average page skip logic.
         */
        @JvmStatic
        fun selectDoublePagesToShowInThumbnails(
            documentPageCount: Int,
            maxThumbnails: Int,
            firstPageSingle: Boolean,
        ): List<Int> {

            // Bail early for the edge-cases we can easily handle.
            if (maxThumbnails == 0 || documentPageCount == 0) {
                return emptyList()
            }

            // A collection of indices.
            val pages = ArrayList<Int>(maxThumbnails)
            // Number of pages which are selected for thumbnail list
            var numberOfSelectedPages = 0

            pages.add(0)
            numberOfSelectedPages++

            if (!firstPageSingle && documentPageCount > 1) {
                pages.add(1)
                numberOfSelectedPages++
            }

            // Returns empty when even the first page or pair does not fit, e.g. maxThumbnails 1
            // with a leading pair.
            if (maxThumbnails < numberOfSelectedPages) {
                return emptyList()
            }

            // Whether the last page is part of a page pair
            val lastPageIsPaired = documentPageCount % 2 == (if (firstPageSingle) 1 else 0)

            // Index of the left side page of the last page pair
            val lastPageLeftIndex = documentPageCount.minus(
                if (lastPageIsPaired) {
                    2
                } else {
                    1
                },
            )
            val lastAddedPageIndex = pages[pages.size - 1]

            // Index of the last page has to be added manually if not reachable by the skip logic below
            if (lastPageLeftIndex > lastAddedPageIndex) {
                // Check if we have enough space for the last page pairs
                if (maxThumbnails.minus(numberOfSelectedPages) >= (if (lastPageIsPaired) 2 else 1)) {
                    pages.add(lastPageLeftIndex)
                    numberOfSelectedPages++
                    if (lastPageIsPaired) {
                        pages.add(lastPageLeftIndex + 1)
                        numberOfSelectedPages++
                    }
                } else {
                    return pages
                }
            }

            // Number of pages which have to be selected by the skip logic below
            // This must be an even number since pages are added in pairs
            var numberOfPagesLeftToSelect = maxThumbnails - numberOfSelectedPages
            // Leftover slots are filled two at a time, so an odd remainder drops one slot.
            if (numberOfPagesLeftToSelect % 2 == 1) {
                numberOfPagesLeftToSelect -= 1
            }

            if (numberOfPagesLeftToSelect == 0) {
                return pages
            }

            // Step between pairs, e.g. 20 pages with 6 slots in total gives 40 / 6, about 6.67, so
            // candidates fall at 7, 14 and 20, and 20 ends the loop.
            val averagePageSkip =
                (2 * documentPageCount).toFloat() / (numberOfSelectedPages + numberOfPagesLeftToSelect)

            var additionalPageIndex = 0.0f
            while (true) { // Ends once enough pages are selected or the end of the document is reached
                additionalPageIndex += averagePageSkip
                // Get the left side page index from page pair
                val nextPageIndex = ceil(additionalPageIndex.toDouble()).toInt()

                // Stops at the document end even when slots remain, so fewer pages than
                // maxThumbnails can come back.
                if (nextPageIndex >= documentPageCount) {
                    break
                }

                // Check if page does not already exist in our list
                if (!pages.contains(nextPageIndex) && !pages.contains(nextPageIndex + 1)) {
                    // Add as two separate page entries to our list
                    pages.add(nextPageIndex)
                    pages.add(nextPageIndex + 1)
                    numberOfSelectedPages += 2
                }

                if (numberOfSelectedPages >= maxThumbnails) {
                    break
                }
            }

            // Ensure correct sort order in case the manually added last page index was not in the correct order
            pages.sort()

            return pages
        }
    }

    /** List of all calculated thumbnail positions to render */
    private val calculatedPagePositionList = mutableListOf<ThumbnailPosition>()
    val calculatedPagePositions: List<ThumbnailPosition>
        get() = calculatedPagePositionList

    /** List of page indexes which will be rendered as thumbnails */
    val displayedPages: List<Int>
        get() = calculatedPagePositionList.map { it.pageIndex }

    // Current theme attributes
    private var thumbnailPaddingPx = 0
    private var useDoublePageMode: Boolean = false
    private var isRTLMode: Boolean = false
    private var firstPageSingle: Boolean = false
    private lateinit var thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration

    /** Available space to render thumbnails */
    private var amountOfAvailableSpace = 0

    /** Cache of the thumbnail size per page index */
    private val thumbnailSizeCache = mutableMapOf<Int, Size>()

    fun updateThemeAttributes(
        thumbnailPaddingPx: Int,
        useDoublePageMode: Boolean,
        isRTLMode: Boolean,
        firstPageSingle: Boolean,
        thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration,
    ) {
        this.thumbnailPaddingPx = thumbnailPaddingPx
        this.useDoublePageMode = useDoublePageMode
        this.isRTLMode = isRTLMode
        this.firstPageSingle = firstPageSingle
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration

        // Clear thumbnailSizeCache because it depends on the theme configuration
        thumbnailSizeCache.clear()
    }

    fun updateAvailableSpace(amountOfAvailableSpace: Int) {
        // The layout is recomputed only when the width changes; theme changes alone do not trigger
        // it.
        if (amountOfAvailableSpace == this.amountOfAvailableSpace) {
            return
        }
        this.amountOfAvailableSpace = amountOfAvailableSpace

        if (useDoublePageMode) {
            calculatePagePositionsForDoublePage()
        } else {
            calculatePagePositionsForSinglePage()
        }
    }

    private fun calculatePagePositionsForSinglePage() {
        val documentPageCount = document.pageCount
        // Never tries more thumbnails than there are pages or MAX_THUMBNAILS.
        val maxPageCount = min(MAX_THUMBNAILS, documentPageCount)
        // Start with half of the maximum number of thumbnails.
        var idealAmountOfPages = max(1, maxPageCount / 2)

        // Keep track of our adjusted layout.
        val adjustedLayout = mutableListOf<ThumbnailPosition>()
        // Snapshot of the previous adjusted layout.
        val previousAdjustedLayout = mutableListOf<ThumbnailPosition>()

        while (true) { // Ends once a fitting layout is found or the page count leaves the valid range
            var xPosition = 0
            adjustedLayout.clear()

            // Determine the pages which should be shown with the current page limit.
            val pagesToAdd = selectPagesToShowInThumbnails(documentPageCount, idealAmountOfPages)
            // In RTL mode we need to reverse the list of indices to ensure the correct order.
            val rtlPagesToAdd = if (isRTLMode) pagesToAdd.reversed() else pagesToAdd

            // Layout the pages and their x position along the thumbnail view.
            for (pageIndex in rtlPagesToAdd) {
                // Get the page size for the current page.
                val pageSize = getThumbnailSize(pageIndex)
                adjustedLayout.add(ThumbnailPosition(pageIndex, xPosition, pageSize))
                xPosition += pageSize.width.toInt() + thumbnailPaddingPx
            }
            // Remove the padding after the last thumbnail.
            xPosition -= thumbnailPaddingPx

            // When even the first try overflows, the count shrinks until something fits; once a
            // layout has fit, the first overflow ends the search and keeps the last fitting
            // layout.
            if (xPosition > amountOfAvailableSpace) {
                // The current layout doesn't fit anymore, so the previous layout becomes the final layout.
                if (previousAdjustedLayout.isNotEmpty()) {
                    break
                }
                --idealAmountOfPages
            } else {
                // Our page count fits within the available space. Add one more page and see
                // if we need to use the layout we just computed or the previous layout.
                previousAdjustedLayout.clear()
                // Copies rather than aliases, since adjustedLayout is cleared at the start of the
                // next pass.
                previousAdjustedLayout.addAll(adjustedLayout)

                ++idealAmountOfPages
            }
            // Leaving 1..maxPageCount ends the search; if nothing ever fit, the list comes out
            // empty.
            if (idealAmountOfPages !in 1..maxPageCount) {
                break
            }
        }

        calculatedPagePositionList.clear()
        calculatedPagePositionList.addAll(previousAdjustedLayout)
    }

    private fun calculatePagePositionsForDoublePage() {
        var xPosition = 0
        val documentPageCount = document.pageCount
        val maxPageCount = min(MAX_THUMBNAILS, documentPageCount)
        var idealAmountOfPages = max(1, maxPageCount / 2)

        // Keep track of our adjusted layout.
        var adjustedLayout = mutableListOf<ThumbnailPosition>()
        // Snapshot of the previous adjusted layout.
        var previousAdjustedLayout = mutableListOf<ThumbnailPosition>()

        while (true) {
            xPosition = 0
            adjustedLayout.clear()

            // Determine the pages which should be shown with the current page limit.
            var pagesToAdd = selectDoublePagesToShowInThumbnails(documentPageCount, idealAmountOfPages, firstPageSingle)
            // In RTL mode we need to reverse the list of indices to ensure the correct order.
            pagesToAdd = if (isRTLMode) pagesToAdd.reversed() else pagesToAdd

            // Padding goes only after the right page of a pair; a single first page counts as a
            // right side, so the gap follows it.
            var rightSide = firstPageSingle
            // Layout the pages and their x position along the thumbnail view.
            for (pageIndex in pagesToAdd) {
                // Get the page size for the current page.
                val pageSize = getThumbnailSize(pageIndex)
                adjustedLayout.add(ThumbnailPosition(pageIndex, xPosition, pageSize))
                xPosition += pageSize.width.toInt()
                if (rightSide) {
                    xPosition += thumbnailPaddingPx
                }
                rightSide = !rightSide
            }
            // Remove the padding after the last page pair.
            if (!rightSide) {
                xPosition -= thumbnailPaddingPx
            }

            if (xPosition > amountOfAvailableSpace) {
                // The current layout doesn't fit anymore, so the previous layout becomes the final layout.
                if (previousAdjustedLayout.isNotEmpty()) {
                    break
                }
                --idealAmountOfPages
            } else {
                // Our page count fits within the available space. Add one more page and see
                // if we need to use the layout we just computed or the previous layout.
                previousAdjustedLayout = adjustedLayout
                adjustedLayout = mutableListOf<ThumbnailPosition>()

                ++idealAmountOfPages
            }
            if (idealAmountOfPages !in 1..maxPageCount) {
                break
            }
        }

        calculatedPagePositionList.clear()
        calculatedPagePositionList.addAll(previousAdjustedLayout)
    }

    /**
     * Sizes are cached per page until updateThemeAttributes clears them; updateThemeAttributes
     * must run first, since the theme configuration is lateinit.
     */
    fun getThumbnailSize(@IntRange(from = 0L) pageIndex: Int): Size {
        //If the thumbnailSizeCache does not contain thumbnail information for the requested page
        if (!thumbnailSizeCache.containsKey(pageIndex)) {
            // If the flag that the thumbnail should use the page aspect ratio is activated to add to the thumbnail size cache.
            if (thumbnailBarThemeConfiguration.usePageAspectRatio) {
                val pageSize = document.getPageSize(pageIndex)
                val pageRatio = pageSize.width / pageSize.height
                // Keeps the theme height and scales width by the page ratio, e.g. height 100 for a
                // 600x800 page gives width 75.
                thumbnailSizeCache[pageIndex] = Size(thumbnailBarThemeConfiguration.thumbnailHeight * pageRatio, thumbnailBarThemeConfiguration.thumbnailHeight.toFloat())
            } else {
                // Otherwise apply the thumbnail dimensions from the themeConfig to the thumbnail size cache.
                thumbnailSizeCache[pageIndex] =
                    Size(thumbnailBarThemeConfiguration.thumbnailWidth, thumbnailBarThemeConfiguration.thumbnailHeight)
            }
        }
        return thumbnailSizeCache.getValue(pageIndex)
    }
}
