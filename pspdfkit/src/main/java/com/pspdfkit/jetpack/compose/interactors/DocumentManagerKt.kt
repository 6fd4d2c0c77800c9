package com.pspdfkit.jetpack.compose.interactors

import androidx.compose.runtime.Composable
import com.pspdfkit.internal.jetpack.compose.DocumentManagerImpl

/**
 * This is a default implementation of the [DocumentManager] interface, with helpers to help you if you only want to hook some of the listeners.
 * Listeners that aren't passed fall back to the ones provided by [DefaultListeners].
 * In order for the listeners to stay constant throughout recompositions, we recommend remembering them
 * along with the lambdas you pass to them.
 *
 * @param documentListener the listeners that are activated when the document experiences some event
 * @param annotationListener  the listeners that are activated when an annotation is manually selected, in edit mode or when clicked
 * @param uiListener the listeners that are activated when the UI receives a new operation that allows for custom implementation.
 * @see DocumentManager
 */
@Composable
fun getDefaultDocumentManager(
    documentListener: DocumentListener = DefaultListeners.documentListeners(),
    annotationListener: AnnotationListener = DefaultListeners.annotationListeners(),
    uiListener: UiListener = DefaultListeners.uiListeners()
): DocumentManager {
    // A new instance is built on every call, with no remember here, so callers who want a stable
    // manager across recompositions should remember it themselves.
    return DocumentManagerImpl(
        documentListener = documentListener,
        annotationListener = annotationListener,
        uiListener = uiListener
    )
}
