package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.page.handler.styling.ShapeDrawingHelpersStyle
import com.pspdfkit.preferences.PSPDFKitPreferences

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Degrees either side of a guide angle within which a line counts as aligned to it; comparisons
 * are strict, so exactly 5 degrees away does not match.
 */
private const val SNAPPING_ANGLE_THRESHOLD = 5.0f

internal class AngularGuidesHelper(val context: Context) {
    private val shapeDrawingHelpersStyle = ShapeDrawingHelpersStyle(context)
    /**
     * 360 is listed as well as 0 so angles just below 360, such as 358, also fall within the
     * threshold.
     */
    private var supportedAngles: List<Double> = listOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0, 360.0)
    private var selfGuideAngles: List<Double> = listOf(0.0, 90.0, 180.0, 270.0, 360.0)

    /**
     * Length the guide line is extended past both ends so it spans the visible area; the drawing
     * is clipped in onDraw.
     */
    private val helperLinePadding = 2500

    private val guideSnapAllowance = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    var isGuidedPathVisible = false

    private val guidePath = Path()
    private val guidePaint: Paint = Paint().apply {
        color = shapeDrawingHelpersStyle.helperLineColor
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
    }
    private var snappingPoint: PointF? = null

    private var selfSnappingPoint: PointF? = null

    private val pspdfKitPreferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    private fun distance(from: PointF, to: PointF): Double {
        return Math.sqrt((from.x - to.x).toDouble().pow(2.0) + (from.y - to.y).toDouble().pow(2.0))
    }

    fun getSnappingPointForHelperLines(pointF: PointF): PointF {
        return getSnappingPointForHelperLinesWithOffset(pointF, 0.0f, 0.0f)
    }

    /**
     * Returns the stored snapping point when the input lies within guideSnapAllowance of it,
     * otherwise the input unchanged. The stored points are offset by left/top in place, so each
     * call shifts them again.
     */
    fun getSnappingPointForHelperLinesWithOffset(pointF: PointF, left: Float, top: Float): PointF {
        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return pointF
        }
        if (snappingPoint == null) {
            // Without an angle snapping point only the self snapping point can apply.
            if (selfSnappingPoint != null) {
                selfSnappingPoint!!.offset(left, top)
                return if (distance(selfSnappingPoint!!, pointF) > guideSnapAllowance) {
                    // If the user tries leaving the self snapping allowance area.
                    pointF
                } else {
                    selfSnappingPoint!!
                }
            }
            return pointF
        } else if (selfSnappingPoint != null) {
            // In this case both are not null so we need to check which one is closer,
            // if both are farther than the snapping allowance, we return an unchanged point.
            // This case should be very rare but we need to handle it to be able to take the best result.
            snappingPoint!!.offset(left, top)
            selfSnappingPoint!!.offset(left, top)
            val snappingPointDistance = distance(snappingPoint!!, pointF)
            val selfSnappingPointDistance = distance(selfSnappingPoint!!, pointF)
            // On a tie the self snapping point wins.
            val resultPoint: PointF = if (snappingPointDistance < selfSnappingPointDistance) {
                snappingPoint!!
            } else {
                selfSnappingPoint!!
            }
            return if (distance(resultPoint, pointF) > guideSnapAllowance) {
                // If the user tries leaving the self snapping allowance area.
                pointF
            } else {
                resultPoint
            }
        }
        // In this case snappingPoint is not null and selfSnappingPoint is, so we need to
        // check if the point is in an allowed from the snappingPoint.
        // If the user tries leaving the snapping allowance area.
        snappingPoint!!.offset(left, top)
        // Only the angle snapping point is set here.
        return if (distance(snappingPoint!!, pointF) > guideSnapAllowance) pointF else snappingPoint!!
    }

    /**
     * Snaps the line from startValues to endValues to the first supported angle within the
     * threshold and records the snapped end point. Returns after the first match, so the later
     * list entries are not checked.
     */
    fun drawGuides(startValues: PointF, endValues: PointF) {

        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return
        }

        if (!isGuidedPathVisible) {
            snappingPoint = null
            return
        }

        val angle = getAngle(startValues, endValues)

        for (guideAngle in supportedAngles) {
            if (guideAngle < angle + SNAPPING_ANGLE_THRESHOLD && guideAngle > angle - SNAPPING_ANGLE_THRESHOLD) {
                val endValuesToStart =
                    sqrt((endValues.x - startValues.x).toDouble().pow(2.0) + (endValues.y - startValues.y).toDouble().pow(2.0))
                // The end point keeps the current line length but moves onto the guide angle, e.g.
                // a 100 px line at 43 degrees snaps to 100 px at 45 degrees.
                val guideAngleInRads = guideAngle * (Math.PI / 180.0f)

                // Using the needed angle calculate end points, for a line with similar angle passing the startPoint.
                val firstPointX = startValues.x - (helperLinePadding * cos(guideAngleInRads)).toFloat()
                val firstPointY = startValues.y - (helperLinePadding * sin(guideAngleInRads)).toFloat()
                val secondPointX = startValues.x + ((endValuesToStart + helperLinePadding) * cos(guideAngleInRads)).toFloat()
                val secondPointY = startValues.y + ((endValuesToStart + helperLinePadding) * sin(guideAngleInRads)).toFloat()

                // Calculate the distance between the endValues and the angle line.
                val pointAndLineDistance: Float = MathUtils.getDistanceBetweenPointAndLine(
                    endValues.x,
                    endValues.y,
                    firstPointX,
                    firstPointY,
                    secondPointX,
                    secondPointY
                )

                guidePath.reset()

                // Activate the snapping only if it is in the allowance area, else set to null.
                if (pointAndLineDistance < guideSnapAllowance) {
                    guidePath.moveTo(firstPointX, firstPointY)
                    guidePath.lineTo(secondPointX, secondPointY)
                    // Calculate the end point of the snap guide (end point of the line).
                    val snappedEndPointX = startValues.x + (endValuesToStart * cos(guideAngleInRads)).toFloat()
                    val snappedEndPointY = startValues.y + (endValuesToStart * sin(guideAngleInRads)).toFloat()
                    snappingPoint = PointF(snappedEndPointX, snappedEndPointY)
                } else {
                    snappingPoint = null
                }
                return
            } else {
                // A non-matching angle clears state, so if no angle matches, nothing is drawn and
                // no snapping point remains.
                guidePath.reset()
                snappingPoint = null
            }
        }
    }

    /**
     * This needs the point coordinates used for the drawn shape so we can join parts of it already drawn.
     * (Used when we are drawing multiple shapes in a connected path).
     * The points are multiplied by [currentScale] before the self guides are drawn for them.
     */
    fun drawScaleAdjustedSelfGuides(
        startPoint: PointF,
        endPoint: PointF,
        points: List<PointF>,
        currentScale: Float
    ) {
        val relativePoints = points.map { PointF(it.x * currentScale, it.y * currentScale) }
        drawSelfGuides(startPoint, endPoint, relativePoints)
    }

    /**
     * Adds a horizontal or vertical guide from an earlier point of the path when the end point
     * lines up with it; the guide path is not reset, so it is added to any angle guide already
     * drawn.
     */
    fun drawSelfGuides(startPoint: PointF, endPoint: PointF, points: List<PointF>) {

        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return
        }

        if (!isGuidedPathVisible) {
            return
        }

        // With two points or fewer there is no earlier vertex besides the segment being drawn.
        if (points.size <= 2) {
            return
        }

        // The last point is excluded, as is the start of the current segment below.
        for (index in 0..points.size - 2) {
            val pointToSelfSnap = points[index]

            // Do not draw a guide onto the segment we are drawing.
            if (startPoint == pointToSelfSnap) {
                continue
            }

            val angle: Double = getAngle(endPoint, pointToSelfSnap)
            for (guideAngle in selfGuideAngles) {
                val guideAngleInRads = guideAngle * (Math.PI / 180.0f)
                if (guideAngle < angle + SNAPPING_ANGLE_THRESHOLD && guideAngle > angle - SNAPPING_ANGLE_THRESHOLD) {

                    // Calculate the guide end point, same angle as the existing point but passing from the new point.
                    val endValuesToStart = distance(endPoint, pointToSelfSnap)
                    val newPointX = pointToSelfSnap.x - (endValuesToStart * cos(guideAngleInRads)).toFloat()
                    val newPointY = pointToSelfSnap.y - (endValuesToStart * sin(guideAngleInRads)).toFloat()

                    // End point distance to the calculated end point.
                    val pointDistance = distance(PointF(newPointX, newPointY), endPoint)

                    if (pointDistance < guideSnapAllowance) {
                        guidePath.moveTo(pointToSelfSnap.x, pointToSelfSnap.y)
                        guidePath.lineTo(newPointX, newPointY)
                        selfSnappingPoint = PointF(newPointX, newPointY)
                    } else {
                        selfSnappingPoint = null
                    }
                    // Stops at the first point and angle that match, so a miss there leaves
                    // selfSnappingPoint null even if a later point would match.
                    return
                }
            }
        }
    }

    private fun getAngle(startPoint: PointF, endPoint: PointF): Double {
        // The y difference is negated because screen y grows downward, making angles
        // counter-clockwise.
        val rad = atan2((-(endPoint.y - startPoint.y)).toDouble(), (endPoint.x - startPoint.x).toDouble())
        // Maps atan2's range of -pi..pi to 0..2pi measured the other way, so results stay in
        // 0..360 and match the angle lists and the cos/sin use in screen coordinates.
        val radians = if (rad < 0) abs(rad) else 2 * Math.PI - rad
        return Math.toDegrees(radians)
    }

    fun hideGuides() {
        guidePath.reset()
    }

    fun onDraw(canvas: Canvas, localVisibleRect: Rect) {
        if (!guidePath.isEmpty) {
            canvas.save()
            // Limits the extended guide lines to the visible part of the view.
            canvas.clipRect(localVisibleRect)
            canvas.drawPath(guidePath, guidePaint)
            canvas.restore()
        }
    }
}
