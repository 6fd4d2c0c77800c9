package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.utils.PdfLog

/**
 * The connection of a DocumentState before its viewer is shown: there is no document to act on yet,
 * so each call is dropped with a warning. The viewer fragment replaces it once it is attached.
 */
internal class DocumentConnectionImpl : DocumentConnection {

    override fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean) {
        PdfLog.w(LOG_TAG, "The annotation can't be added: the document isn't shown yet.")
    }

    override fun setPageIndex(pageIndex: Int) {
        PdfLog.w(LOG_TAG, "The page can't be changed: the document isn't shown yet.")
    }

    private companion object {
        const val LOG_TAG = "Compose.Document"
    }
}
