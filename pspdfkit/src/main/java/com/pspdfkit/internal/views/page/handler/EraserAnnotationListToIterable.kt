package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.Annotation

/**
 * Function returning a list of annotations as an [Iterable].
 */
internal object EraserAnnotationListToIterable : io.reactivex.rxjava3.functions.Function<List<Annotation?>, Iterable<Annotation?>> {
    /**
     * Returns the same list instance unchanged, so the stream flattens it without copying; null
     * entries pass through.
     */
    override fun apply(annotations: List<Annotation?>): Iterable<Annotation?> {
        return annotations
    }
}
