package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

/**
 * Text size may change the annotation bounds, so page size and configuration are passed.
 */
internal class TextSizeUpdate(
    private val value: Int,
    private val factory: AnnotationEditingInspectorFactory
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        return PresentationUtils.setAnnotationTextSize(
            it,
            value,
            factory.controller.fragment.document?.getPageSize(it.pageIndex),
            factory.controller.fragment.getAnnotationConfiguration()
        )
    }
}
