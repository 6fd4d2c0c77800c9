/*
 * Classifies annotation types and tools: line, polygon and polyline types count as base-line
 * annotations, and an extension property flags the five measurement tools.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal fun isBaseLineAnnotation(type: AnnotationType) = when (type) {
    AnnotationType.LINE -> true
    AnnotationType.POLYGON -> true
    AnnotationType.POLYLINE -> true
    else -> false
}

/**
 * Any tool not listed here yields false.
 */
internal val AnnotationTool.isMeasurementTool get() = when (this) {
    AnnotationTool.MEASUREMENT_DISTANCE -> true
    AnnotationTool.MEASUREMENT_PERIMETER -> true
    AnnotationTool.MEASUREMENT_AREA_RECT -> true
    AnnotationTool.MEASUREMENT_AREA_ELLIPSE -> true
    AnnotationTool.MEASUREMENT_AREA_POLYGON -> true
    else -> false
}
