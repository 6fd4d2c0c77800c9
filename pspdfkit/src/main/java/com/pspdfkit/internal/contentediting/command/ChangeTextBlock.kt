/*
 * Builds the native commands that change one text block. The optional constructor values go into a
 * serializable Input together with the block's id and its external control state. The base class
 * then decodes the UpdateInfo answer and hands it back to this same block, along with pageSize.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The commands that change one text block (`SET_SELECTION`, `INSERT_TEXT`, `DELETE_RANGE`,
 * `APPLY_FORMAT`, `LAYOUT`, `RESTORE`). Each sends the block's id and state together with the
 * values it needs; the others stay out of the JSON.
 */
internal class ChangeTextBlock(
    override val nativeCommand: NativeContentEditingCommand,
    textBlock: TextBlock,
    pageSize: Size?,
    text: String? = null,
    cursor: Int? = null,
    selection: ClusterRange? = null,
    style: StyleInfo? = null,
    version: Int? = null,
    externalControlState: ExternalControlState = textBlock.externalControlState
) : ContentEditingCommandReturningUpdateInfo<ChangeTextBlock.Input>(textBlock, pageSize) {

    /**
     * The id is written as a UUID string through UUIDSerializer. Every optional field defaults to
     * null, so each command fills in only the values it needs and leaves the rest unset.
     */
    @Serializable
    internal class Input(
        @Serializable(UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val text: String? = null,
        val cursor: Int? = null,
        val selection: ClusterRange? = null,
        val style: StyleInfo? = null,
        val version: Int? = null
    )

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The state comes from the constructor argument, which defaults to
     * textBlock.externalControlState. That is a fresh copy of the block's state, so later changes
     * to the block do not alter an Input that was already built.
     */
    override val inputParameters: Input =
        Input(textBlock.id, externalControlState, text, cursor, selection, style, version)
}
