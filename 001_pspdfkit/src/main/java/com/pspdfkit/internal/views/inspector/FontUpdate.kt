package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font

/**
 * Font changes may resize the annotation, so the page size and configuration are passed along.
 */
internal class FontUpdate(
    private val selectedFont: Font,
    private val factory: AnnotationEditingInspectorFactory
) : Function1<Annotation, Boolean> {
    override fun invoke(it: Annotation): Boolean {
        return PresentationUtils.setAnnotationFont(
            it,
            selectedFont,
            factory.controller.fragment.document?.getPageSize(it.pageIndex),
            factory.controller.fragment.getAnnotationConfiguration()
        )
    }
}
