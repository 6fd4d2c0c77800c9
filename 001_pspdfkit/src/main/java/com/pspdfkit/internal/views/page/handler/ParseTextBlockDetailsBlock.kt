package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Parses the text blocks contained in [nativeContentEditingResult] on a background dispatcher
 * and stores them, keyed by their ID, on the handler.
 */
internal class ParseTextBlockDetailsBlock(
    private val pageSize: Size,
    private val nativeContentEditingResult: NativeContentEditingResult,
    private val handler: ContentEditingModeHandler
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        flow {
            // Conversion runs inside the flow, so it executes on Dispatchers.Default because of
            // flowOn below.
            val textBlocks = GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(nativeContentEditingResult)
            val map = HashMap<UUID, TextBlock>()
            for (textBlock in textBlocks) {
                // Duplicate IDs keep the last block in the list.
                map[textBlock.id] = textBlock
            }
            emit(map)
        }
            .flowOn(Dispatchers.Default)
            .catch { exception -> PdfLog.e("PSPDFKit.ContentEditing", "parseTextBlockDetails(${handler.pageIndex})", exception) }
            .collect { textBlocksMap ->
                // Already modified text blocks take precedence over freshly parsed ones with the same ID.
                handler.textBlocks = textBlocksMap + handler.modifiedTextBlocks
            }
    }
}
