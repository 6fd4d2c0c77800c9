package com.pspdfkit.jetpack.compose.interactors

/**
 * Interface that defines the required methods for the Built in DocumentManager to work, with strong typing and support for Compose.
 * For more information, refer to [DocumentListener], [AnnotationListener], [UiListener].
 */
interface DocumentManager {
    /**
     * If you want to implement your own DocumentManager class, all the listeners below are required.
     * But if you use the one created by [getDefaultDocumentManager], you can leave this as the default.
     */
    val documentListener: DocumentListener
    /**
     * Like documentListener, an implementation has to supply a non-null instance, though each
     * lambda inside it may still be null.
     */
    val annotationListener: AnnotationListener
    val uiListener: UiListener
}
