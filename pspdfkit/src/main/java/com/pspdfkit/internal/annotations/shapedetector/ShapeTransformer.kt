/*
 * Converts one ink annotation into a square, circle or line annotation on the same page, picked by
 * the shape template identifier; any other identifier, or strokes that don't fit the expected
 * layout, give null. Rectangle and circle reuse the ink's bounding box as is. Lines take their
 * endpoints from stroke points. Arrow templates drawn with two or more strokes also get an open
 * arrow on one end.
 */
@file:JvmName("ShapeTransformer")

package com.pspdfkit.internal.annotations.shapedetector

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

/*
 * Transforms ink annotation strokes into shape annotations.
 */

fun transformInkAnnotation(
    annotation: InkAnnotation,
    shapeTemplateIdentifier: ShapeTemplateIdentifier
): ShapeAnnotation? {
    return when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.RECTANGLE,
        ShapeTemplateIdentifier.CIRCLE ->
            transformSimpleShape(annotation, shapeTemplateIdentifier)
        ShapeTemplateIdentifier.LINE,
        ShapeTemplateIdentifier.LINE_ARROW_START,
        ShapeTemplateIdentifier.LINE_ARROW_END ->
            transformLine(annotation, shapeTemplateIdentifier)
        else -> null
    }
}

private fun transformSimpleShape(
    annotation: InkAnnotation,
    shapeTemplateIdentifier: ShapeTemplateIdentifier
): ShapeAnnotation? {
    val lines = annotation.lines
    // Box shapes accept exactly one stroke, so a drawing made of several strokes is rejected.
    if (lines.size != 1) {
        return null
    }

    val points = lines.firstOrNull()
    if (points == null || points.size < 2) {
        return null
    }

    return when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.RECTANGLE -> {
            SquareAnnotation(annotation.pageIndex, annotation.boundingBox)
        }
        ShapeTemplateIdentifier.CIRCLE -> {
            CircleAnnotation(annotation.pageIndex, annotation.boundingBox)
        }
        else -> null
    }
}

private fun transformLine(
    annotation: InkAnnotation,
    shapeTemplateIdentifier: ShapeTemplateIdentifier
): LineAnnotation? {
    val lines = annotation.lines
    if (lines.isEmpty()) {
        return null
    }

    // Arrow handling applies only with at least two strokes. A single stroke drawn with an arrow
    // template leaves both flags false and becomes a plain line without an arrow.
    val mightHaveHead = lines.size >= 2 &&
        shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_END
    val mightHaveTail = lines.size >= 2 &&
        shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_START

    // Checked first because first() and last() on an empty stroke would throw.
    if (lines.first().isNotEmpty() && lines.last().isNotEmpty()) {
        val headPoint: PointF
        val tailPoint: PointF
        // With one stroke, the first and last stroke are the same list, so the line runs from its
        // first point to its last point.
        if (!mightHaveHead && !mightHaveTail && lines.size == 1) {
            headPoint = lines.first().first()
            tailPoint = lines.last().last()
        } else if (mightHaveHead || mightHaveTail) {
            val lastStroke = if (mightHaveHead) lines.first() else lines.last()
            if (lastStroke.size >= 2) {
                headPoint = lastStroke.first()
                tailPoint = lastStroke.last()
            } else {
                return null
            }
        } else {
            // Reached by a plain LINE template drawn with several strokes, which gives no line.
            return null
        }

        val lineAnnotation = LineAnnotation(annotation.pageIndex, headPoint, tailPoint)
        if (mightHaveHead) {
            lineAnnotation.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
        } else if (mightHaveTail) {
            lineAnnotation.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
        }
        return lineAnnotation
    }

    return null
}
