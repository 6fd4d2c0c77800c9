package com.pspdfkit.internal.views.page

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType

/**
 * Makes widgets the lowest priority by ordering them after all other annotations.
 */
internal class WidgetPriorityComparator : Comparator<Annotation> {
    /**
     * Non-widgets compare equal to each other and widgets equal to each other, so a stable sort
     * keeps their relative order and only moves widgets to the end.
     */
    override fun compare(o1: Annotation, o2: Annotation): Int {
        return if (isWidget(o1) && !isWidget(o2)) {
            1
        } else if (!isWidget(o1) && isWidget(o2)) {
            -1
        } else {
            0
        }
    }

    fun isWidget(annotation: Annotation): Boolean = AnnotationType.WIDGET == annotation.type
}
