package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each text block to its render result, using the same matrix and page size for every block.
 */
internal class TextBlockRenderingMapCollector<T : TextBlock>(
    private val downstream: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Rendering suspends per block, so blocks are rendered one after another in upstream
        // order.
        downstream.emit(handler.renderTextBlock(value, matrix, pageSize))
    }
}
