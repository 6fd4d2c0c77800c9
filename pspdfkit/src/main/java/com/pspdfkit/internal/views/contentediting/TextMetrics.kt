package com.pspdfkit.internal.views.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import kotlin.math.roundToInt

/**
 * Line heights of a text block in view pixels at the current [scale], computed from its layout and
 * kept until [refresh]. [isDirty] marks that the content changed and must be measured again.
 */
internal class TextMetrics(private val textBlock: TextBlock, scale: Float) {

    class HeightMetric(val height: Int)

    var scale: Float = scale
        private set

    var isDirty = false

    private var lineHeights: List<Float> = emptyList()

    fun refresh() {
        val updateInfo = textBlock.updateInfo
        val lines = updateInfo.layoutView.lines
        lineHeights = lines.mapIndexed { index, line ->
            val nextTop = lines.getOrNull(index + 1)?.offset?.y ?: (updateInfo.contentRect.offset.y + updateInfo.contentRect.size.y)
            nextTop - line.offset.y
        }
        isDirty = false
    }

    fun rescale(scale: Float) {
        this.scale = scale
    }

    /** The height of the line [lineIndex]; the first line for an index past the last. */
    fun getHeightMetricForCharIndex(lineIndex: Int): HeightMetric {
        val height = lineHeights.getOrNull(lineIndex) ?: lineHeights.firstOrNull() ?: 0f
        return HeightMetric((height * scale).roundToInt())
    }
}
