package com.pspdfkit.document.processor

import androidx.annotation.ColorInt
import com.pspdfkit.document.DocumentSource

/**
 * A page of a document taking part in a comparison, and the color its strokes are drawn in.
 */
data class ComparisonDocument(
    val documentSource: DocumentSource,
    val pageIndex: Int,
    @ColorInt val lineColor: Int,
)
