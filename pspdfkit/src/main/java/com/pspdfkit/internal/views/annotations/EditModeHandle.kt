package com.pspdfkit.internal.views.annotations

import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/**
 * Contains fields for each type of edit handle. One of the fields should be set usually.
 */
data class EditModeHandle(
    val scaleHandle: ScaleHandle? = null,
    val editHandle: Int = -1,
)
