package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private class RenderingCompletionLogger(
    private val handler: ContentEditingModeHandler,
    private val renderedCount: Ref.IntRef,
    private val total: Int,
) {
    /**
     * A null throwable means normal completion; only then is text rendering switched off.
     */
    suspend operator fun invoke(throwable: Throwable?) {
        when (throwable) {
            null -> {
                PdfLog.d(
                    "PSPDFKit.ContentEditing",
                    "Completed textblock rendering page ${handler.pageIndex} " +
                        "(rendered ${renderedCount.element}/$total)",
                )
                handler.enableTextRendering(false)
            }
            is CancellationException -> {
                PdfLog.d(
                    "PSPDFKit.ContentEditing",
                    "Completed textblock rendering page ${handler.pageIndex} " +
                        "by cancellation " +
                        "(rendered ${renderedCount.element}/$total)",
                )
            }
            else -> Unit
        }
    }
}
