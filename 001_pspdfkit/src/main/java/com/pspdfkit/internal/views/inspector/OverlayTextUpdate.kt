package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class OverlayTextUpdate(
    private val value: String
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        // The helper's result decides whether this counts as a change.
        return PresentationUtils.setAnnotationOverlayText(it, value)
    }
}
