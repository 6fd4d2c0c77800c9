package com.pspdfkit.internal.annotations.shapedetector

import android.content.Context
import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/** Templates the magic ink detector can match a drawing against. */
enum class ShapeTemplateIdentifier {
    NO_TEMPLATE,
    CURVE,
    LINE,
    LINE_ARROW_START,
    LINE_ARROW_END,
    RECTANGLE,
    CIRCLE
}

/** The best template for a drawing and how well it matched, from 0 to 100. */
class ShapeDetectorResult(val templateIdentifier: ShapeTemplateIdentifier, val matchConfidence: Float)

/**
 * Matches the points of a drawing against the line, rectangle and circle templates. A drawing is
 * closed when its ends meet; a closed drawing is compared with the rectangle and the ellipse of its
 * bounding box, an open one with the straight line between its ends.
 */
class ShapeDetector(@Suppress("UNUSED_PARAMETER") context: Context) {

    fun detectShape(points: List<PointF>): ShapeDetectorResult {
        if (points.size < 2) return ShapeDetectorResult(ShapeTemplateIdentifier.NO_TEMPLATE, 0f)
        val left = points.minOf { it.x }
        val right = points.maxOf { it.x }
        val top = points.minOf { it.y }
        val bottom = points.maxOf { it.y }
        val diagonal = hypot(right - left, bottom - top)
        if (diagonal == 0f) return ShapeDetectorResult(ShapeTemplateIdentifier.NO_TEMPLATE, 0f)
        val first = points.first()
        val last = points.last()
        val ends = hypot(last.x - first.x, last.y - first.y)

        if (ends > CLOSED_RATIO * diagonal) {
            // Open drawing: a line when no point strays far from the segment between its ends.
            val maxDeviation = points.maxOf { distanceToLine(it, first, last) }
            val error = maxDeviation / ends
            return if (error < LINE_TOLERANCE) {
                ShapeDetectorResult(ShapeTemplateIdentifier.LINE, confidence(error, LINE_TOLERANCE))
            } else {
                ShapeDetectorResult(ShapeTemplateIdentifier.CURVE, confidence(error - LINE_TOLERANCE, LINE_TOLERANCE))
            }
        }

        val halfWidth = (right - left) / 2
        val halfHeight = (bottom - top) / 2
        if (halfWidth == 0f || halfHeight == 0f) return ShapeDetectorResult(ShapeTemplateIdentifier.NO_TEMPLATE, 0f)
        val centerX = left + halfWidth
        val centerY = top + halfHeight
        // Mean distance of the points to the rectangle's edges and to the ellipse, relative to the size.
        val rectangleError = points.sumOf { p ->
            min(min(p.x - left, right - p.x), min(p.y - top, bottom - p.y)).toDouble()
        }.toFloat() / points.size / diagonal
        val ellipseError = points.sumOf { p ->
            val dx = (p.x - centerX) / halfWidth
            val dy = (p.y - centerY) / halfHeight
            abs(hypot(dx, dy) - 1.0)
        }.toFloat() / points.size / 2
        return if (rectangleError < ellipseError) {
            ShapeDetectorResult(ShapeTemplateIdentifier.RECTANGLE, confidence(rectangleError, SHAPE_TOLERANCE))
        } else {
            ShapeDetectorResult(ShapeTemplateIdentifier.CIRCLE, confidence(ellipseError, SHAPE_TOLERANCE))
        }
    }

    private fun distanceToLine(p: PointF, a: PointF, b: PointF): Float {
        val length = hypot(b.x - a.x, b.y - a.y)
        return abs((b.x - a.x) * (a.y - p.y) - (a.x - p.x) * (b.y - a.y)) / length
    }

    private fun confidence(error: Float, tolerance: Float) = max(0f, 100f * (1f - error / tolerance))

    companion object {
        private const val CLOSED_RATIO = 0.2f
        private const val LINE_TOLERANCE = 0.1f
        private const val SHAPE_TOLERANCE = 0.15f

        /** The detector is plain Kotlin and runs on every device. */
        @JvmStatic val isSupported = true
    }
}
