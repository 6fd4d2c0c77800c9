package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.utils.Size
import java.util.UUID

/**
 * Describes the content editor API.
 * See {@see NativeContentEditor} for the corresponding low-level API.
 */
internal interface ContentEditor {

    /**
     * Low-level function that renders the complete [textBlock] using the given [transformation] and returns a [RenderTextBlockResult].
     * The rendered output might not match exactly the actual text content as it may have style and rendering corrections (such as ligatures) applied.
     * Note that [invertColors] is only used for invalid control characters, such as soft hyphens. It does not invert the actual text content in any way.
     */
    fun renderTextBlock(pageIndex: Int,
                        textBlock: TextBlock,
                        transformation: Matrix,
                        pageSize: Size,
                        invertColors: Boolean,
                        selectionColor: SelectionColor? = null,
                        cursorColor: CursorColor? = null): ContentEditingResult<RenderTextBlockResult>

    /**
     * Performs a historically clean restore of the [textBlock] to the given [version].
     * Note that restore requires the latest text state or the whole text block might not be included
     * in the [externalControlState].
     */
    fun restore(textBlock: TextBlock,
                version: Int,
                externalControlState: ExternalControlState): ContentEditingResult<UpdateInfo>

    /**
     * Detect the essentials of the text blocks on a page. This only returns the structure and the page index
     * and no actual text content.
     */
    fun getTextBlocksEssentials(pageIndex: Int) : ContentEditingResult<List<TextBlockEssentials>>


    /**
     * Loads the page's content and runs the layout engine on it to generate the essentials of all
     * of the text blocks on that page.
     */
    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>


    /**
     * Sets the selection within the given [textBlock] to the given [selStart] and [selEnd] and returns
     * the resulting [UpdateInfo].
     * Note that setting the selection might also change the cursor which is always located at the end of the selection.
     *
     * @param textBlock The block to set the selection to
     * @param selStart The start of the selection as character index.
     * @param selEnd The end of the selection as character index
     */
    fun setSelectionByIndex(textBlock: TextBlock, selStart: Int, selEnd: Int) =
        setSelection(
            textBlock,
            ClusterRange(
                begin = textBlock.characterIndexToCluster(selStart),
                end = textBlock.characterIndexToCluster(selEnd)
            )
        )

    /**
     * Sets the selection by using the given [clusterRange] object. Note that you can use the cluster range object to set the current cursor position
     * by setting both [ClusterRange.begin] and [ClusterRange.end] to the same value.
     */
    fun setSelection(textBlock: TextBlock, clusterRange: ClusterRange): ContentEditingResult<UpdateInfo> {
        // An empty range is treated as a cursor position, because the native call accepts either a
        // cursor or a selection but not both.
        return if (clusterRange.begin == clusterRange.end) {
            // Passing the begin cluster as the cursor and no selection, e.g. range 5..5 places the
            // cursor at cluster 5.
            setSelection(textBlock, clusterRange.begin, null)
        }
        else {
            // A non-empty range becomes a selection with no cursor value, since setting both is
            // ignored.
            setSelection(textBlock, null, clusterRange)
        }
    }

    /**
     * Sets the cursor position within the given [textBlock] to the given [cluster]
     * position and returns the resulting [UpdateInfo].
     */
    fun setSelection(textBlock: TextBlock, cluster: Int): ContentEditingResult<UpdateInfo> {
        // Cursor-only call; selection is null so exactly one of the two is set.
        return setSelection(textBlock, cluster, null)
    }

    /**
     * Sets the selection or the cursor position within the [textBlock]. Either [cursor] or [selection] must be set.
     * Passing both or none is an error and will be ignored.
     *
     * @param textBlock The block for which the selection should be applied
     * @param cursor Set the cursor to move to the given cluster position. The [selection] parameter must not be set in this case.
     * @param selection The selection range to be set. The [cursor] parameter must not be set in this case.
     */
    fun setSelection(textBlock: TextBlock, cursor: Int?, selection: ClusterRange?): ContentEditingResult<UpdateInfo>

    /**
     * Sets the given [textBlock]'s width to the new [newWidth] or delete the width if [newWidth] is null.
     * Note that this is only valid for [TextBlock]s that support ExternalControlLayout, which tells Content Editing
     * to forgo its own layout and defer to the application to use the line segments. The additional data to
     * configure the layout are not provided via this function.
     */
    fun setWidth(textBlock: TextBlock, newWidth: Float?): ContentEditingResult<UpdateInfo>

    /**
     * Sets the new alignment for the [textBlock].
     */
    fun setAlignment(textBlock: TextBlock, newAlignment: Alignment): ContentEditingResult<UpdateInfo>

    /**
     * Sets the new line spacing factor for the [textBlock].
     */
    fun setLineSpacingFactor(textBlock: TextBlock, newFactor: Float?): ContentEditingResult<UpdateInfo>

    /**
     * Inserts the given [text] into the [textBlock] at the character index [insertAt].
     * @param text The text to insert
     */
    fun insertTextByIndex(textBlock: TextBlock, text: String, insertAt: Int): ContentEditingResult<UpdateInfo> =
        insertText(textBlock, text, textBlock.characterIndexToCluster(insertAt))

    /**
     * Inserts the given [text] at the given [insertAt] cluster index. If no position is given, the current cursor (insertion) point
     * is used as the insertion position. If there is a selection, the text at the selection will be replaced with the inserted [text].
     * @param insertAt The cluster index at which to insert the text. If set to null it will be inserted at the current insertion point.
     */
    fun insertText(textBlock: TextBlock, text: String, insertAt: Int? = null): ContentEditingResult<UpdateInfo>

    /**
     * Convenience function that replaces the text between the [startIndex] and [endIndex] with the given [text].
     */
    fun replaceTextByIndex(textBlock: TextBlock, text: String, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> =
        replaceTextByCluster(
            textBlock,
            text,
            startCluster = textBlock.characterIndexToCluster(startIndex),
            endCluster = textBlock.characterIndexToCluster(endIndex)
        )

    /**
     * Convenience function that replaces the text between the given [startCluster] and [endCluster] clusters with the given [text].
     */
    fun replaceTextByCluster(textBlock: TextBlock, text: String, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo> {
        // Sets the old styles
        textBlock.updateStyle(setSelection(textBlock, ClusterRange(startCluster, endCluster)).convertedJSONResult)

        // The current styles are already set by selection now
        return insertText(textBlock, text = text)
    }

    /**
     * Deletes the clusters in the range between [startCluster] and [endCluster] in the text block's actual text state and updates all styles accordingly.
     */
    fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo>

    /**
     * Deletes the characters in the range between [startIndex] and [endIndex] in [textBlock]'s actual text state and updates all styles accordingly.
     */
    fun deleteRangeByIndex(textBlock: TextBlock, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> =
        deleteRangeByCluster(
            textBlock,
            startCluster = textBlock.characterIndexToCluster(startIndex),
            endCluster = textBlock.characterIndexToCluster(endIndex)
        )

    /**
     * Changes the text block's style from the previous style and applies the style changes.
     *
     * The [StyleInfo] object here is immutable and each value is a change relative to the previous style.
     * Null values indicate that the style flag in question is unchanged.
     */
    fun applyFormat(textBlock: TextBlock,
                    styleInfo: StyleInfo): ContentEditingResult<UpdateInfo>

    /**
     * Creates and inserts a new text block on the given page with default content and style
     */
    fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock>

    /**
     * The same as [createTextBlock] but the new [TextBlock] will be put in edit mode and an edit marker will be set.
     */
    fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock?

    /**
     * Inserts a content reference into the given [textBlock] at the given [insertAt] position. If [insertAt]
     * is `null` then the content reference is inserted at the current cursor position. The content is copied from the existing source text block
     * specified by [srcTextBlockId] using the legacy versioning system. The copied content will be the one at the given [srcVersion]. The portion
     * of the source text block to copy is specified by [srcRange].
     */
    fun insertContentRef(
        textBlock: TextBlock,
        insertAt: Int? = null,
        srcTextBlockId: UUID,
        srcVersion: Int,
        srcRange: ClusterRange? = null,
    ): ContentEditingResult<UpdateInfo>

    /**
     * Gets the list of all fonts currently supported by EmbedPDF.
     */
    fun getFaceList(): List<FaceListEntry>

    /**
     * Commits the changes made to the EmbedPDF document by writing them back to the PSPDFKit (original) document.
     * @warning
     * This will overwrite all previously made changes via the PSPDFKit document and reload the EmbedPDF document.
     * Any EmbedPDF result objects that are returned after this call is made will be outdated.
     */
    fun saveToDocument(): ContentEditingResult<Unit>

    /**
     * Commits the changes made to the EmbedPDF document for [textBlocks] by writing them back to the PSPDFKit (original) document.
     * @warning
     * This will keep all previously made changes via the PSPDFKit document but not reload the complete EmbedPDF document.
     * Instead it resets the committed text blocks to the state from PSPDFKit.
     * Any EmbedPDF result objects that are returned after this call is made will be outdated.
     */
    fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit>
}
