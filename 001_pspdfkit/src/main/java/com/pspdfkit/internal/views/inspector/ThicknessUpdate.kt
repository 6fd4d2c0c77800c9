package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/**
 * Thickness may change the annotation bounds, so page size and configuration are passed.
 */
internal class ThicknessUpdate(
    private val value: Int,
    private val factory: AnnotationEditingInspectorFactory
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        return PresentationUtils.setAnnotationThickness(
            it,
            value,
            factory.controller.fragment.document?.getPageSize(it.pageIndex),
            factory.controller.fragment.getAnnotationConfiguration()
        )
    }
}
