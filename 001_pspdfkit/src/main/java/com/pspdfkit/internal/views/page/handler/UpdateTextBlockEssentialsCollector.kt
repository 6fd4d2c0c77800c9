package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateTextBlockEssentialsCollector(
    private val handler: ContentEditingModeHandler
) : FlowCollector<ContentEditingResult<List<TextBlockEssentials>>> {
    override suspend fun emit(value: ContentEditingResult<List<TextBlockEssentials>>) {
        // Passes both the converted result and the raw native result, so the handler gets both
        // forms.
        handler.onTextBlockEssentialsQueried(value.convertedJSONResult, value.nativeResult)
    }
}
