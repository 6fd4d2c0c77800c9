@file:JvmName("DocumentManagerKt")

package com.pspdfkit.jetpack.compose

import androidx.compose.runtime.Composable
import com.pspdfkit.internal.jetpack.compose.DocumentManagerImpl

/**
 * Gets the default [DocumentManager] which contains the default implementation of all listeners as stated in [DefaultListeners]
 * @param documentListener a [DocumentListener] to handle [PdfDocument] related events.
 * @param annotationListener a [AnnotationListener] to handle [Annotation] related events.
 */
@Composable
public fun getDefaultDocumentManager(
    documentListener: DocumentListener? = DefaultListeners.documentListeners(),
    annotationListener: AnnotationListener? = DefaultListeners.annotationListeners()
): DocumentManager = DocumentManagerImpl(documentListener, annotationListener)
