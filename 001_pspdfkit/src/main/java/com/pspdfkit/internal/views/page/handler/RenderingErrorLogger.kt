package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

/**
 * Logs a text block rendering failure together with the page index.
 */
private class RenderingErrorLogger(private val handler: ContentEditingModeHandler) {
    suspend operator fun invoke(throwable: Throwable) {
        PdfLog.e(
            "PSPDFKit.ContentEditing",
            "Error on textblock rendering page ${handler.pageIndex}: $throwable",
        )
    }
}
