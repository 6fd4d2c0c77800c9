package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.DocumentCoordinator

/**
 * Listens to document visibility and annotation updates so it can track whether redactions exist
 * for the session.
 */
internal interface RedactionUiCoordinator :
    DocumentCoordinator.OnDocumentVisibleListener,
    AnnotationProvider.OnAnnotationUpdatedListener {
    /**
     * If during the session there were any redactions made.
     */
    val hasRedactions: Boolean

    /**
     * Call when the document is ready in the viewport.
     */
    fun onDocumentLoaded(document: PdfDocument)

    /**
     * Call when the redaction session should be finished.
     */
    fun finish()

    /**
     * Binds this coordinator to an instance of [DocumentCoordinator]
     */
    fun bindToDocumentCoordinator(documentCoordinator: DocumentCoordinator)
}
