/*
 * Routes a document script's print request to the PdfUiImpl: the print dialog is shown when the
 * script asks for UI, otherwise printing runs directly with the script's print options.
 */
package com.pspdfkit.internal.ui.javascript

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.ui.PdfUiImpl

/**
 * Platform specific document scripts delegate backed by a [PdfUiImpl].
 */
@StabilityInferred(parameters = 0)
internal class PdfActivityJsPlatformDelegate(val pdfUiImpl: PdfUiImpl) : JsPlatformDelegate {

    override fun printDocument(jsPrintParams: JsPrintParams): Boolean {
        if (jsPrintParams.uiEnabled) {
            pdfUiImpl.showPrintDialog()
        } else {
            pdfUiImpl.performPrint(jsPrintParams.printOptions)
        }
        // Always reports success, whichever branch ran.
        return true
    }
}
