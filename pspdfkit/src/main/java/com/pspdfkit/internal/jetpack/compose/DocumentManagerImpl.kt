package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.UiListener

/** The [DocumentManager] made by getDefaultDocumentManager: it only holds the listeners it was given. */
internal class DocumentManagerImpl(
    override val documentListener: DocumentListener,
    override val annotationListener: AnnotationListener,
    override val uiListener: UiListener
) : DocumentManager
