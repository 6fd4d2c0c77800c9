package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import kotlin.jvm.internal.Ref

/**
 * Stores each rendered text block on the handler, tagged with the matrix hash it was rendered
 * under, and counts how many results arrived.
 */
private class RenderedTextBlockCollector(
    private val renderedCount: Ref.IntRef,
    private val handler: ContentEditingModeHandler,
    private val currentMatrixHash: Long,
) {
    suspend operator fun invoke(result: ContentEditingResult<RenderTextBlockResult>) {
        // Counted before storing so the completion log reports every result received.
        renderedCount.element += 1
        val id = result.convertedJSONResult.id
        result
            .run {
                // A later result for the same id replaces the earlier rendering.
                handler.renderedTextBlocks[id] =
                    ContentEditingModeHandler.TextRendering(
                        convertedJSONResult,
                        currentMatrixHash,
                    )
            }
        handler.updateView()
    }
}
