/*
 * Builds the command that asks the native content editor to render one text block. The block id, a
 * copy of its control state, the page-to-view matrix as nine floats, the page size, the color
 * inversion flag and the optional selection and cursor colors all go into Input. The answer
 * identifies the rendered block by its id.
 */
package com.pspdfkit.internal.contentediting.command

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** The color of the selection when a text block is rendered. */
@Serializable
internal class SelectionColor(val argb: Int)

/** The color of the cursor when a text block is rendered. */
@Serializable
internal class CursorColor(val argb: Int)

/**
 * Answer of [RenderTextBlock]: the rendered text block.
 */
@Serializable
internal class RenderTextBlockResult(
    @Serializable(UUIDSerializer::class)
    val id: UUID
)

/**
 * The `RENDER_TEXT_BLOCK` command: renders a text block with the page-to-view [transformation].
 */
internal class RenderTextBlock(
    textBlock: TextBlock,
    transformation: Matrix,
    pageSize: Size,
    invertColors: Boolean,
    selectionColor: SelectionColor?,
    cursorColor: CursorColor?
) : ContentEditingCommand<RenderTextBlock.Input, RenderTextBlockResult>() {

    /**
     * The page Size is split into pageWidth and pageHeight. Selection and cursor colors stay null
     * when the caller passes none.
     */
    @Serializable
    internal class Input(
        @Serializable(UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val transformation: List<Float>,
        val pageWidth: Float,
        val pageHeight: Float,
        val invertColors: Boolean,
        val selectionColor: SelectionColor? = null,
        val cursorColor: CursorColor? = null
    )

    override val nativeCommand = NativeContentEditingCommand.RENDER_TEXT_BLOCK
    override val inputSerializer: KSerializer<Input> = Input.serializer()
    /**
     * The answer carries only the block id, decoded from its string form through UUIDSerializer.
     */
    override val resultDeserializer: DeserializationStrategy<RenderTextBlockResult> = RenderTextBlockResult.serializer()
    /**
     * Matrix.getValues fills the nine floats row by row. An identity matrix becomes
     * 1,0,0,0,1,0,0,0,1, and a translation by (10, 20) puts 10 at index 2 and 20 at index 5. The
     * state is read through externalControlState, so the command holds its own copy.
     */
    override val inputParameters = Input(
        textBlock.id,
        textBlock.externalControlState,
        FloatArray(9).also { transformation.getValues(it) }.toList(),
        pageSize.width,
        pageSize.height,
        invertColors,
        selectionColor,
        cursorColor
    )
}
