/*
 * Packs a request to insert clusters taken from one text block into another. The destination
 * block's id and external control state are paired with a ContentRef naming the source block, its
 * version and an optional cluster range. An optional cursor gives the insertion cluster. The base
 * class receives the destination block and page size, and this class supplies the command kind,
 * serializer and parameters.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The `INSERT_CONTENT_REF` command.
 *
 * This command can be used to request the insertion of a given set of clusters
 * from a given source text block.
 */
internal class InsertContentRef(
    destTextBlock: TextBlock,
    pageSize: Size?,
    insertAtCluster: Int? = null,
    srcTextBlockId: UUID,
    srcVersion: Int,
    srcRange: ClusterRange? = null,
) : ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, pageSize) {

    override val nativeCommand: NativeContentEditingCommand get() = NativeContentEditingCommand.INSERT_CONTENT_REF

    /**
     * When no insertion cluster is given, cursor is left null, and srcRange may likewise be null
     * inside the ContentRef.
     */
    @Serializable
    internal class Input(
        @Serializable(UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val contentRef: ContentRef,
        val cursor: Int? = null,
    )

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The destination block's id and control state are read once, when the command is constructed.
     */
    override val inputParameters: Input =
        Input(
            destTextBlock.id,
            destTextBlock.externalControlState,
            ContentRef(srcTextBlockId, srcVersion, srcRange),
            insertAtCluster
        )
}
