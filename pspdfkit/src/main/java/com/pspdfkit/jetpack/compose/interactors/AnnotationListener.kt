package com.pspdfkit.jetpack.compose.interactors

import androidx.compose.runtime.Immutable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/**
 * Holds optional callbacks for annotation selection events.
 */
@Immutable
public class AnnotationListener(
    public val onPrepareAnnotationSelection: ((AnnotationSelectionController, Annotation, Boolean) -> Boolean)? = null,
    public val onAnnotationSelected: ((Annotation, Boolean) -> Unit)? = null,
    public val onAnnotationDeselected: ((Annotation, Boolean) -> Unit)? = null,
)
