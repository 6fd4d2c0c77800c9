package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/**
 * Line end fill uses the annotation's fill color property; always reports a change.
 */
internal class LineEndsFillColorUpdate(
    private val value: Int
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        it.fillColor = value
        return true
    }
}
