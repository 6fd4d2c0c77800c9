package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlinx.serialization.DeserializationStrategy

/**
 * A command that changes [textBlock] and answers with its new [UpdateInfo], which the block takes
 * over once the result is converted.
 */
internal abstract class ContentEditingCommandReturningUpdateInfo<InputType>(
    private val textBlock: TextBlock,
    private val pageSize: Size?
) : ContentEditingCommand<InputType, UpdateInfo>() {

    override val resultDeserializer: DeserializationStrategy<UpdateInfo> = UpdateInfo.serializer()

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.setNewUpdateInfo(result, pageSize)
    }
}
