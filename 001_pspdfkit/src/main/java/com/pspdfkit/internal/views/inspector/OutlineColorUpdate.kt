package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/**
 * Outline color is set through PresentationUtils; the result is always reported as changed.
 */
internal class OutlineColorUpdate(
    private val value: Int
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        PresentationUtils.setAnnotationOutlineColor(it, value)
        return true
    }
}
