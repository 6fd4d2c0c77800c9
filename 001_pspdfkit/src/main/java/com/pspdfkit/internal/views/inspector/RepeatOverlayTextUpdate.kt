package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class RepeatOverlayTextUpdate(
    private val isSelected: Boolean
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        // Toggles overlay text repetition; the helper's result decides whether anything changed.
        return PresentationUtils.setAnnotationRepeatOverlayText(it, isSelected)
    }
}
