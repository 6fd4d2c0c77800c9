package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A text block of a page as the native content editor reports it. Clusters count the characters
 * of its text: a negative character index stands for the end of the text.
 */
@Serializable
internal class TextBlock(
    @Serializable(UUIDSerializer::class)
    override val id: UUID,
    val pageIndex: Int,
    override val state: ExternalControlState,
    override var updateInfo: UpdateInfo
) : TextBlockBase() {

    /** A copy of the state, to send with a command or keep for undo. */
    val externalControlState: ExternalControlState
        get() = state.copy()

    val lineCount: Int
        get() = updateInfo.layoutView.lines.size.coerceAtLeast(1)

    fun characterIndexToCluster(index: Int): Int = if (index < 0) getTextLength() else index.coerceAtMost(getTextLength())

    fun clusterToCharacterIndex(cluster: Int): Int = if (cluster < 0) getTextLength() else cluster.coerceAtMost(getTextLength())

    /** The line holding the character at [index]; past the last line, the last line. */
    fun characterIndexToLineIndex(index: Int): Int {
        var end = 0
        updateInfo.layoutView.lines.forEachIndexed { lineIndex, line ->
            end += line.text.length
            if (index < end) return lineIndex
        }
        return (lineCount - 1).coerceAtLeast(0)
    }

    /** Takes the detected style of [info] and returns the style the styling bar shows. */
    fun updateStyle(info: UpdateInfo): StyleInfo {
        updateInfo.detectedStyle = info.detectedStyle
        return getActiveStyleForStylingBar()
    }

    fun updateSelection(info: UpdateInfo) {
        updateInfo.selection = info.selection
        updateInfo.cursor = info.cursor
    }

    /** The pending style of typed text with [styleInfo] applied over it. */
    fun mergeCharacterStyles(styleInfo: StyleInfo): StyleInfo =
        (updateInfo.detectedStyle.modificationsCharacterStyle ?: updateInfo.detectedStyle.selectionStyleInfo)?.mergedWith(styleInfo) ?: styleInfo

    fun getActiveStyleForStylingBar(): StyleInfo =
        updateInfo.detectedStyle.modificationsCharacterStyle ?: updateInfo.detectedStyle.selectionStyleInfo ?: StyleInfo()

    fun moveAnchorTo(anchor: Vec2) {
        state.anchor = anchor
        calculatePageRectFromInstantJsonCoordinates(null)
    }

    fun setNewUpdateInfo(info: UpdateInfo, pageSize: Size?) {
        updateInfo = info
        calculatePageRectFromInstantJsonCoordinates(pageSize)
    }

    fun getStyleInfo() = TextBlockStyleInfo(state.alignment, state.lineSpacingFactor)
}
