package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow body that queries paragraph essentials for the handler's page and emits exactly one result.
 */
internal class UpdateTextBlockEssentialsFlowBlock(private val handler: ContentEditingModeHandler) :
    suspend FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>.() -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>) {
        // Runs on whatever dispatcher the surrounding flow uses; a thrown exception propagates to
        // the flow's catch.
        val result = handler.handler.detectTextParagraphsEssentials(handler.pageIndex)
        flowCollector.emit(result)
    }
}
