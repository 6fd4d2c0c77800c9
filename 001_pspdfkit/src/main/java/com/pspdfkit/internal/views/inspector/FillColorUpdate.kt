package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/**
 * Sets the fill color unconditionally and always reports a change.
 */
internal class FillColorUpdate(
    private val value: Int
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        it.fillColor = value
        return true
    }
}
