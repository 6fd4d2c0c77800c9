package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size

/**
 * Base class representing base information about a text block
 * used to process it, like updating data or adjusting the styling.
 */
abstract class UpdateInfoBase {

    /**
     * The text block remodeled content.
     */
    abstract val text: String

    /**
     * Content rect of the remodeled text block.
     */
    abstract val contentRect: ContentRect

    /**
     * Max width of a single character in the text block.
     */
    @Transient
    open val maxCharWidth: Float = 0f

    /**
     * Rect representing size and position of the text block in PDF page.
     */
    @Transient
    val pageRect = PageRect()

    /**
     * Difference of a text block left coordinate between best-match fitting and [TextBlockStateBase.maxWidth] based fitting.
     *
     * A [TextBlockStateBase.maxWidth] larger than the text block content width moves the left position
     * of the text block rect based on the alignment. This diff is added (or subtracted, depending on its sign)
     * to the text block base coordinates in [calculatePageRectFromInstantJsonCoordinates].
     */
    var marginCorrectionForTextBlockPosition = 0f
        /**
         * Only written when maxWidth exceeds the content width; otherwise it keeps its previous
         * value, so an earlier correction still applies on later calls.
         */
        private set

    /**
     * Calculates a text block rect [pageRect] based on its [contentRect] and position coordinates
     * in [TextBlockStateBase.anchor] respecting specified [pageSize] of a PDF page.
     */
    fun calculatePageRectFromInstantJsonCoordinates(pageSize: Size, state: TextBlockStateBase) {
        // Top left point in an Instant JSON coordinates system.
        pageRect.set(
            0f,
            0f,
            MathUtils.max(maxCharWidth, state.maxWidth ?: contentRect.size.x),
            -contentRect.size.y,
        )

        // The text block left coordinate is the left coordinate of the content bounding box.
        val textBlockLeftCoordinate = state.anchor.x + contentRect.offset.x

        // In case a `maxWidth` larger than the content width is specified, the margin correction
        // for the text block left position is updated based on the alignment.
        state.maxWidth
            ?.takeIf { contentRect.size.x < it }
            ?.let { maxWidth ->

                val leftMaxWidthBound = when (state.alignment) {
                    // START keeps the max-width box starting at the anchor, so with anchor.x = 100
                    // and offset.x = 10 the correction is 100 - 110 = -10.
                    Alignment.START -> state.anchor.x
                    // CENTER places the anchor mid-box: with anchor.x = 100, maxWidth = 80 and
                    // offset.x = -20, the left bound is 60 and the correction is 60 - 80 = -20.
                    Alignment.CENTER -> (state.anchor.x - (maxWidth / 2))
                    // END places the anchor at the right edge of the max-width box.
                    Alignment.END -> (state.anchor.x - maxWidth)
                }

                // Set a text box left position correction value.
                marginCorrectionForTextBlockPosition = leftMaxWidthBound - textBlockLeftCoordinate
            }

        // The offset is applied to the rect built at the origin, so its left edge becomes anchor.x
        // + offset.x plus the correction, and its top becomes pageHeight - anchor.y - offset.y;
        // the height stays negative as set above.
        pageRect.pageRect.offset(
            textBlockLeftCoordinate + marginCorrectionForTextBlockPosition,
            // Converts the y coordinate from the Instant JSON coordinates system into the page coordinates.
            pageSize.height - state.anchor.y - contentRect.offset.y,
        )
    }
}
