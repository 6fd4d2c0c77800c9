package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResultConverter
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Input of the commands that work on a whole page.
 */
@Serializable
internal class PageInput(val pageIndex: Int)

/**
 * The `DETECT_PARAGRAPHS` command: finds the text blocks of a page.
 */
internal class DetectParagraphs(pageIndex: Int) : ContentEditingCommand<PageInput, List<TextBlockEssentials>>() {
    override val nativeCommand = NativeContentEditingCommand.DETECT_PARAGRAPHS
    override val inputParameters = PageInput(pageIndex)
    override val inputSerializer: KSerializer<PageInput> = PageInput.serializer()
    override val resultDeserializer: DeserializationStrategy<List<TextBlockEssentials>> = ListSerializer(TextBlockEssentials.serializer())
}

/**
 * The `GET_TEXT_BLOCKS` command: the content of the text blocks [ids] of a page, or of all its
 * blocks when [ids] is null.
 */
internal class GetTextBlocks(pageIndex: Int, ids: List<UUID>? = null) : ContentEditingCommand<GetTextBlocks.Input, List<TextBlock>>() {

    @Serializable
    internal class Input(val pageIndex: Int, val ids: List<@Serializable(UUIDSerializer::class) UUID>? = null)

    override val nativeCommand = NativeContentEditingCommand.GET_TEXT_BLOCKS
    override val inputParameters = Input(pageIndex, ids)
    override val inputSerializer: KSerializer<Input> = Input.serializer()
    override val resultDeserializer: DeserializationStrategy<List<TextBlock>> = ListSerializer(TextBlock.serializer())

    companion object {
        /** Converts the blocks and places each of them on a page of [pageSize]. */
        fun getFullResultConverter(pageSize: Size) =
            ContentEditingResultConverter(ListSerializer(TextBlock.serializer())) { textBlocks: List<TextBlock>, _: NativeContentEditingResult ->
                textBlocks.forEach { it.calculatePageRectFromInstantJsonCoordinates(pageSize) }
            }
    }
}

/**
 * The `CREATE_TEXT_BLOCK` command: adds an empty text block to a page.
 */
internal class CreateTextBlock(pageIndex: Int, private val pageSize: Size) : ContentEditingCommand<PageInput, TextBlock>() {
    override val nativeCommand = NativeContentEditingCommand.CREATE_TEXT_BLOCK
    override val inputParameters = PageInput(pageIndex)
    override val inputSerializer: KSerializer<PageInput> = PageInput.serializer()
    override val resultDeserializer: DeserializationStrategy<TextBlock> = TextBlock.serializer()

    override fun onResultConverted(result: TextBlock, nativeResult: NativeContentEditingResult) {
        result.calculatePageRectFromInstantJsonCoordinates(pageSize)
    }
}

/**
 * The `GET_FACE_LIST` command: the font families text can be written with.
 */
internal class GetFaceList : ContentEditingCommand<Unit, List<FaceListEntry>>() {
    override val nativeCommand = NativeContentEditingCommand.GET_FACE_LIST
    override val inputParameters = Unit
    override val inputSerializer: KSerializer<Unit> = Unit.serializer()
    override val resultDeserializer: DeserializationStrategy<List<FaceListEntry>> = ListSerializer(FaceListEntry.serializer())
}

/**
 * The `SAVE` command: writes the text blocks [ids] (all changed ones when null) into the document,
 * and the document to [path] when one is given.
 */
internal class SaveToDocument(path: String?, ids: List<UUID>?) : ContentEditingCommand<SaveToDocument.Input, Unit>() {

    @Serializable
    internal class Input(val path: String? = null, val ids: List<@Serializable(UUIDSerializer::class) UUID>? = null)

    override val nativeCommand = NativeContentEditingCommand.SAVE
    override val inputParameters = Input(path, ids)
    override val inputSerializer: KSerializer<Input> = Input.serializer()
    override val resultDeserializer: DeserializationStrategy<Unit> = Unit.serializer()
}
