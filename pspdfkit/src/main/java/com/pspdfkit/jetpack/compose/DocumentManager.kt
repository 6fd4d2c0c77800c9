package com.pspdfkit.jetpack.compose

/**
 * Provides [DocumentListener] and [AnnotationListener] for [PdfDocument]
 */
public interface DocumentManager {
    /**
     * A Document listener that handles [PdfDocument] related events.
     */
    public val documentListener: DocumentListener

    /**
     * A listener that handles [Annotation] related events.
     */
    public val annotationListener: AnnotationListener
}
