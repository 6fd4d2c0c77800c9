package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: nothing renders until collected, and each collection renders the upstream blocks
 * again.
 */
internal class TextBlockRenderingFlow<T : TextBlock>(
    private val upstream: Flow<T>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : Flow<ContentEditingResult<RenderTextBlockResult>> {
    override suspend fun collect(
        collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    ) {
        // Results are emitted in the caller's collecting coroutine, without buffering or switching
        // context.
        upstream.collect(TextBlockRenderingMapCollector(collector, handler, matrix, pageSize))
    }
}
