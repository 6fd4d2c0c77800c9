@file:JvmName("TextDrawingUtils")

package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max

/*
 * Utilities for calculating text sizes and other text related operations.
 */

// Set of common text font sizes. We use this to find the best PDF font size the annotation will fit in, as
// PDFs only support integer font sizes.
@JvmField
val FONT_SIZE_STEPS = floatArrayOf(
    1f,
    2f,
    3f,
    4f,
    6f,
    8f,
    9f,
    10f,
    12f,
    14f,
    16f,
    18f,
    20f,
    25f,
    30f,
    35f,
    40f,
    45f,
    50f,
    55f,
    60f,
    70f,
    80f,
    90f,
    100f,
    110f,
    120f,
    130f,
    144f
)

// Index of the smallest font size returned when not sizing to fit, for single and multi-line.
private const val MINIMUM_SIZE_INDEX = 3

/**
 * Calculates the biggest font size from [fontSizes] that can be used in a text-box with given [maxWidth] and
 * [maxHeight].
 * @param text The text.
 * @param paint The paint given text will be drawn with.
 * @param maxWidth Maximal width the text can have.
 * @param maxHeight Maximal height the text can have.
 * @param isMultiLine Should text get wrapped to fit into given [maxWidth]?
 * @param isSizeToFit If set to `true` the returned font size will be calculated also for a very big text that does
 *   not fit into given [maxWidth] and [maxHeight]. If set to `false`, the result will be at least the size at index
 *   [MINIMUM_SIZE_INDEX] of [fontSizes].
 * @param useSmallerFontsForMultiline If set to `true`, only the first quarter of [fontSizes] is considered for
 *   multi-line text.
 * @param fontSizes An array of font sizes that will be considered. Defaults to [FONT_SIZE_STEPS]. If you want to
 *   calculate the fitted size for a field in a form, you can supply the array of allowed field sizes.
 * @return Calculated font size.
 */
@JvmOverloads
internal fun calculateFittedTextSize(
    text: String,
    paint: Paint,
    maxWidth: Float,
    maxHeight: Float,
    isMultiLine: Boolean = false,
    isSizeToFit: Boolean = false,
    useSmallerFontsForMultiline: Boolean = true,
    fontSizes: FloatArray = FONT_SIZE_STEPS
): Float {
    // A non-positive box always yields 0f, even when isSizeToFit is false.
    if (maxWidth <= 0 || maxHeight <= 0) {
        return 0f
    }

    // Do a binary search through the fontSizes array until we find the biggest size that fits.
    // We begin with the whole array but later take sub-arrays with each iteration.
    val total = if (isMultiLine && useSmallerFontsForMultiline) {
        // With 29 steps this keeps 7 sizes (1 to 9). An array shorter than 4 gives total 0, the
        // loop never runs and index 0 is returned.
        fontSizes.size / 4
    } else {
        fontSizes.size
    }
    var start = 0
    var end = total - 1
    var index = total / 2
    // If no size fits, bestIndex stays 0, so the smallest size is returned even though it
    // overflows.
    var bestIndex = start

    val textPaint = TextPaint(paint)
    while (start <= end) {
        val potentialFontSize = fontSizes[index]
        textPaint.textSize = potentialFontSize
        val staticLayout = createStaticLayout(text, textPaint, maxWidth)
        val desiredWidth = if (isMultiLine) {
            // Find the longest line and use it to determine width.
            val longestLineWidth = (0 until staticLayout.lineCount).map { lineIndex -> staticLayout.getLineWidth(lineIndex) }.maxOrNull()!!
            // Wrapped lines never exceed maxWidth, so in multi-line mode overflow shows up only in
            // height.
            minOf(maxWidth, longestLineWidth)
        } else {
            // No line-wrapping: we can shortcut it.
            Layout.getDesiredWidth(text, textPaint)
        }
        // isBoring returns null for text that needs full layout, such as multi-line or
        // bidirectional text; then the StaticLayout height is used.
        val boringMetrics = BoringLayout.isBoring(text, textPaint)
        val staticLayoutHeight = if (!isMultiLine && boringMetrics != null) {
            // No line-wrapping: we can shortcut it.
            val boringLayout = BoringLayout(
                text,
                textPaint,
                maxWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                1.0f,
                boringMetrics,
                false
            )
            boringLayout.height
        } else {
            staticLayout.height
        }
        // The binary search relies on fontSizes being sorted ascending, because fit shrinks as
        // size grows.
        val doesntFit = desiredWidth > maxWidth || staticLayoutHeight > maxHeight

        if (doesntFit) {
            // Text doesn't fit, continue to search in the smaller half of the array.
            end = index - 1
        } else {
            // Text does fit, continue to search in the bigger half of the array.
            bestIndex = index
            start = index + 1
        }
        // Example with 29 sizes: index starts at 14 (25f); if it fits, start=15, end=28, next
        // index 21 (60f).
        index = (start + end) / 2
    }

    // When not sizing to fit, the result is clamped to the minimum size index.
    return if (isSizeToFit) fontSizes[bestIndex] else fontSizes[max(bestIndex, MINIMUM_SIZE_INDEX)]
}

private fun createStaticLayout(text: String, textPaint: Paint, maxWidth: Float): StaticLayout {
    // StaticLayout.Builder needs API 23 (M); older devices use the deprecated constructor with
    // equivalent settings.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(textPaint), maxWidth.toInt())
            .build()
    } else {
        StaticLayout(
            text,
            0,
            text.length,
            TextPaint(textPaint),
            maxWidth.toInt(),
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            1.0f,
            false
        )
    }
}
