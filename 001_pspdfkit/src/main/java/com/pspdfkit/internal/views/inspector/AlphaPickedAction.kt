package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

internal class AlphaPickedAction(
    private val newAlpha: Float
) : Function1<Annotation, Boolean> {

    /**
     * Returns whether the alpha changed, so an equal value counts as no edit.
     */
    override fun invoke(annotation: Annotation): Boolean {
        if (annotation.alpha == newAlpha) {
            return false
        }
        annotation.alpha = newAlpha
        return true
    }
}
