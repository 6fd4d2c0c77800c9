package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler for the essentials flow; it logs with the page index and emits nothing.
 */
internal class UpdateTextBlockEssentialsErrorHandler(
    private val handler: ContentEditingModeHandler
) : suspend FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>.(Throwable) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>, throwable: Throwable) {
        // Because nothing is emitted, a failed query never reaches onTextBlockEssentialsQueried.
        PdfLog.e("PSPDFKit.ContentEditing", "updateTextBlockEssentials(${handler.pageIndex})", throwable)
    }
}
