/*
 * Supplies the fixed trace names for undo and redo, and builds rendering trace names as
 * annotation_rendering(X), where X is the annotation type's enum name.
 */
package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType
import kotlin.jvm.JvmStatic

object PerformanceMonitoringTraceNames {

    const val UNDO: String = "undo"
    const val REDO: String = "redo"

    private const val ANNOTATION_RENDERING: String = "annotation_rendering"

    @JvmStatic
    fun annotationRendering(type: AnnotationType): String = "$ANNOTATION_RENDERING(${type.name})"
}
