@file:JvmName("CloudyBorderPathFactory")

package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/*
 * Creates paths which are forming an arc in every vertex of a given shape.
 * Use one of the functions:
 * [createCloudyBorderPathForRectangle], [createCloudyBorderPathForEllipse] or [createCloudyBorderPathForPolygon].
 */

// Intensity -> radius factor used for current border effect.
private const val CLOUD_BORDER_EFFECT_BASE_RADIUS: Float = 4.25f

// Step size ratio between arcs based on radius.
private const val CLOUD_BORDER_EFFECT_STEP_RATIO: Float = 1.75f

private const val PI: Float = Math.PI.toFloat()
// Extra angle added to every arc so that neighbouring arcs overlap.
private const val CLOUD_BORDER_OVERLAP: Float = 0.3f

/**
 * Example: intensity 2 gives a radius of 4.25 * 2 = 8.5.
 */
fun getArcRadius(intensity: Float): Float = CLOUD_BORDER_EFFECT_BASE_RADIUS * intensity

fun createCloudyBorderPathForRectangle(rect: RectF, intensity: Float, reusePath: Path?): Path {
    val radius: Float = getArcRadius(intensity)

    // An approach is used to fit cloud to box size.
    // So instead of making path bigger, we make box smaller about the arc's radius.
    rect.inset(radius, radius)

    val points: MutableList<PointF> = ArrayList(4)
    points.add(PointF(rect.left, rect.top))
    points.add(PointF(rect.right, rect.top))
    points.add(PointF(rect.right, rect.bottom))
    points.add(PointF(rect.left, rect.bottom))

    // Corners go top-left, top-right, bottom-right, bottom-left; the polygon function works out
    // the orientation itself from their order.
    return createCloudyBorderPathForPolygon(points, intensity, reusePath, true)
}

fun createCloudyBorderPathForEllipse(rect: RectF, intensity: Float, reusePath: Path?): Path {
    val path: Path = reusePath ?: Path()
    path.reset()
    var radius: Float = getArcRadius(intensity)

    // An approach is used to fit cloud to box size.
    // So instead of making path bigger, we make box smaller about the arc's radius.
    rect.inset(radius, radius)

    val rx: Float = rect.width() / 2f
    val ry: Float = rect.height() / 2f

    // A zero half-axis after the inset leaves nothing to draw, so an empty path is returned.
    if (rx == 0f || ry == 0f) {
        return path.apply { reset() }
    }

    // Arcs larger than a half-axis would overshoot the ellipse, so the radius is clamped to the
    // smaller one.
    radius = Math.min(radius, Math.min(rx, ry))

    val pointsCount: Int = 360
    val points: ArrayList<PointF> = ArrayList(pointsCount + 1)
    // Angle step in radians between neighbouring polygon vertices.
    val alpha: Float = (Math.PI * 2).toFloat() / pointsCount
    var angle: Float = 0f
    val cx: Float = rect.left + rx
    val cy: Float = rect.top + ry

    // The range 0..pointsCount is inclusive, giving 361 points; the last lands at 2π and repeats
    // the first.
    for (i in 0..pointsCount) {
        // Formula: (x, y) = (cx + rx * cos(t), cy + ry * sin(t))
        val x: Float = cx + rx * cos(angle)
        val y: Float = cy + ry * sin(angle)
        points.add(PointF(x, y))
        angle += alpha
    }

    // Circumference is an approximation because we get it from converting ellipse into polygon of many sides.
    val circumference: Float = calculatePolygonPerimeter(points)
    val step: Float = radius * CLOUD_BORDER_EFFECT_STEP_RATIO
    // We divide circumference by step sizes. Mod gives an error value so fit it into every stroke.
    var fixedStep: Float = step
    // Example: circumference 100 and step 14.875 give 6 arcs with 10.75 left over; adding 10.75 /
    // 6 gives a fixedStep of about 16.67, so the 6 arcs share the ellipse evenly.
    val arcCount: Int = (circumference / step).toInt()
    // With a circumference below one step, arcCount is 0 and the step is used unchanged, which
    // avoids a division by zero.
    if (arcCount > 0) {
        fixedStep += (circumference % step) / arcCount
    }

    val arcCenterPoints: List<PointF> = computeEllipticArcCenterPoints(fixedStep, points, pointsCount)
    val isClockwise: Boolean = true
    val closePath: Boolean = true
    return computeCloudPolygonPath(arcCenterPoints, radius, isClockwise, closePath, path)
}

/**
 * Generates a `[Path]` based on the given points that will fit in the intensity
 * specified for the cloudy border.
 *
 * @param points The points that compose the shape.
 * @param intensity The border effect intensity.
 * @param reusePath An optional path to write instead of creating a new one. Optional.
 * @param isClosedPolygon If true, the path will be closed.
 * @return The `[Path]` based on the points and applied border effect.
 */
fun createCloudyBorderPathForPolygon(
    points: List<PointF>,
    intensity: Float,
    reusePath: Path?,
    isClosedPolygon: Boolean = true,
): Path {
    val path: Path = reusePath ?: Path()
    path.reset()

    val arcRadius: Float = getArcRadius(intensity)
    val step: Float = CLOUD_BORDER_EFFECT_STEP_RATIO * arcRadius

    // Path can be closed if user specified it, and there is at least 3 vertices,
    // because it is a polygon.
    val closePath: Boolean = (isClosedPolygon && points.size >= 3)
    // The orientation decides whether arcs bulge outward with arcTo or are drawn as Bezier curves.
    val isClockwise: Boolean = arePointsInClockwiseOrder(points)

    val arcCenterPoints: List<PointF> = computeArcCenterPoints(points, step, closePath)
    return computeCloudPolygonPath(arcCenterPoints, arcRadius, isClockwise, closePath, path)
}

/**
 * Generates the points that we're going to connect using curves later on.
 *
 * @param points The points of the shape to draw.
 * @param step Maximal distance between neighbouring arc centers.
 * @param closePath Whether to close the path.
 */
private fun computeArcCenterPoints(points: List<PointF>, step: Float, closePath: Boolean): List<PointF> {
    val arcCenterPoints: MutableList<PointF> = ArrayList()
    val startIndex: Int = 1
    // Only when closePath special handling needed.
    val endIndex: Int = if (closePath) (points.size + 1) else points.size

    for (i in startIndex until endIndex) {
        val p1: PointF = points[i - 1]
        // On a closed path the extra final index stands for the edge from the last point back to
        // the first.
        val p2: PointF = if (i == points.size) {
            points[0]
        } else {
            points[i]
        }

        // Edges of near-zero length are skipped, because dividing them into parts would only add
        // duplicate centers.
        if (equalTo(p1, p2)) {
            continue
        }

        // Split the edge into equal parts that are not longer than the step.
        val distance: Float = distanceTo(p1, p2)
        // Example: an edge of length 30 with step 14.875 gives count 3, so centers sit at 0, 10,
        // 20 and 30. The end point is included and repeats as the next edge's start; the path
        // builder skips that repeat.
        val count: Int = (distance / step).toInt() + 1
        val xDiff: Float = (p2.x - p1.x) / count
        val yDiff: Float = (p2.y - p1.y) / count
        var x: Float = p1.x
        var y: Float = p1.y
        for (j in 0..count) {
            arcCenterPoints.add(PointF(x, y))
            x += xDiff
            y += yDiff
        }
    }

    return arcCenterPoints
}

/**
 * Computes points that we're going to connect using curves later on.
 * See [computeArcCenterPoints] for comments.
 */
private fun computeEllipticArcCenterPoints(
    step: Float,
    points: ArrayList<PointF>,
    pointsCount: Int
): MutableList<PointF> {
    val arcCenterPoints: MutableList<PointF> = ArrayList(pointsCount)
    var error: Float = 0f

    for (i in 1..pointsCount) {
        val p1: PointF = points[i - 1]
        // Index pointsCount wraps to 0, which closes the ring.
        val p2: PointF = points[i % pointsCount]
        val distance: Float = distanceTo(p1, p2)
        val count: Float = distance / step
        val xDiff: Float = (p2.x - p1.x) / count
        val yDiff: Float = (p2.y - p1.y) / count
        // error carries the distance left over from the previous segment, so spacing continues
        // evenly across vertices instead of restarting at each one.
        val startX: Float = p1.x + (xDiff / step * error)
        var x: Float = startX
        var y: Float = p1.y + (yDiff / step * error)

        while (true) {
            // The loop adds centers while the point has not passed p2 on either axis, and the sign
            // of the diff picks the comparison direction.
            if (((xDiff <= 0 && x >= p2.x) || (xDiff >= 0 && x <= p2.x)) &&
                ((yDiff <= 0 && y >= p2.y) || (yDiff >= 0 && y <= p2.y))) {
                arcCenterPoints.add(PointF(x, y))
                x += xDiff
                y += yDiff
            } else {
                // The leftover is measured along x and scaled back to a distance along the segment
                // for the next one.
                error = abs(p2.x - x) * (step / abs(xDiff))
                break
            }
        }
    }

    return arcCenterPoints
}

/**
 * Generates a path, by connecting base points with curves with center in given points.
 * See [computeArcCenterPoints] for comments.
 *
 * @param baseCenterPoints Points for drawing.
 * @param radius Radius of every arc.
 * @param clockwiseOrder If points are in order clockwise or anticlockwise.
 * @param closePath Whether to close path.
 * @param path Path in which all elements are added.
 */
private fun computeCloudPolygonPath(
    baseCenterPoints: List<PointF>,
    radius: Float,
    clockwiseOrder: Boolean,
    closePath: Boolean,
    path: Path
): Path {
    val pointsSize: Int = baseCenterPoints.size
    // Fewer than two centers cannot form an arc, so the path is returned as it is.
    if (pointsSize < 2) {
        return path
    }

    // Starting from the last center makes the first center's previous neighbour the wrap-around
    // point, as a closed path needs.
    var previousPoint: PointF = baseCenterPoints.last()
    var i: Int = 0
    var nextIndex: Int

    while (i < pointsSize) {
        val centerIndex: Int = i
        val center: PointF = baseCenterPoints[centerIndex]

        // Skip repeating points.
        if (equalTo(center, previousPoint)) {
            i++
            continue
        }

        nextIndex = (centerIndex + 1) % pointsSize
        var nextPoint: PointF = baseCenterPoints[nextIndex]
        // Coincident following centers are skipped. If the index comes back around to the center
        // itself, every remaining point is a duplicate and drawing stops.
        while (equalTo(center, nextPoint)) {
            nextIndex = (i + 1) % pointsSize
            if (centerIndex == nextIndex) {
                // We have reached end of path elements.
                return path
            }
            i++
            nextPoint = baseCenterPoints[(i + 1) % pointsSize]
        }

        // Open paths get no arcs around their first and last points.
        if (!closePath && (equalTo(center, baseCenterPoints.first()) || equalTo(center, baseCenterPoints.last()))) {
            previousPoint = center
            i++
            continue
        }

        // Get the end points and the intersection angle of two lines with end points and center point.
        // angle name order is (X -> Y -> Z) from previous to:
        // x -> prev point
        // y -> center
        // z -> next point
        var yxz: Float = rotationForCirclesIntersection(center, previousPoint, radius, clockwiseOrder)
        var yzx: Float = rotationForCirclesIntersection(center, nextPoint, radius, !clockwiseOrder)

        // Both angles are NaN when the neighbours are more than two radii away (acos argument
        // above 1), so the gap is bridged with a straight line.
        if (yxz.isNaN() && yzx.isNaN()) {
            i++
            path.lineTo(nextPoint.x, nextPoint.y)
            continue
        }

        // If one of the angles is missing, derive it from the other one.
        when {
            // With a missing intersection, the opposite direction, offset by π, is used as the arc
            // end.
            yxz.isNaN() -> yxz = yzx + PI
            yzx.isNaN() -> yzx = yxz + PI
        }

        val startAngle: Float = if (clockwiseOrder) yxz else yzx
        // The sweep always lies in [0, 2π), so arcs are never drawn backwards.
        val sweepAngle: Float = calculateSweepAngle(clockwiseOrder, yxz, yzx)

        // Arcs are extended slightly so they overlap their neighbours.
        addArcToPath(path, center, radius, startAngle, sweepAngle + CLOUD_BORDER_OVERLAP, clockwiseOrder)

        previousPoint = center
        i++
    }

    // A path with fewer than three centers is only a line and is left open.
    if (closePath && pointsSize >= 3) {
        // close the path
        path.close()
    }

    return path
}

private fun addArcToPath(
    path: Path,
    center: PointF,
    radius: Float,
    startAngle: Float,
    sweepAngle: Float,
    clockwiseOrder: Boolean
) {

    when {
        // Convex arcs can be drawn using the Path.arcTo method.
        clockwiseOrder -> {
            val startAngleInDeg: Float = Math.toDegrees(startAngle.toDouble()).toFloat()
            val sweepAngleInDeg: Float = Math.toDegrees(sweepAngle.toDouble()).toFloat()
            // arcTo without forceMoveTo connects the current point to the arc start with a line,
            // which keeps the outline continuous.
            path.arcTo(
                RectF(
                    center.x - radius, center.y - radius,
                    center.x + radius, center.y + radius
                ),
                startAngleInDeg, sweepAngleInDeg
            )
        }

        // Concave arcs need to be drawn using a Bezier method.
        else -> addBezierArc(path, center, radius, startAngle, sweepAngle, clockwiseOrder)
    }
}

/**
 * Appends a circular arc, approximated by cubic Bezier curves, to the path.
 *
 * @param path the path
 * @param center the center of the arc
 * @param radius the radius of the arc
 * @param startAngle the starting angle (in radians) where the arc begins
 * @param sweepAngle sweep angle (in radians)
 * @param clockwiseOrder the direction in which the curves are appended
 */
fun addBezierArc(
    path: Path,
    center: PointF,
    radius: Float,
    startAngle: Float,
    sweepAngle: Float,
    clockwiseOrder: Boolean
) {
    val curveFragmentAngle: Float = calculateCurveFragmentAngle(sweepAngle)
    val reversed: Boolean = curveFragmentAngle > 0
    val halfCurveFragmentAngle: Float = curveFragmentAngle / 2
    val numCurveFragments: Int = numberOfCurveFragments(sweepAngle)
    // This is the standard Bezier circle handle factor. Example: a π/2 fragment gives (4/3)(1 -
    // 0.7071) / 0.7071 ≈ 0.5523.
    val radiusExtension: Float = abs(
        (4.0f / 3) * (1 - cos(halfCurveFragmentAngle.toDouble())) / sin(halfCurveFragmentAngle.toDouble())
    ).toFloat()

    var first: Boolean = true
    // When the order is not clockwise, fragments are visited last to first and each is drawn
    // end-to-start, so the arc runs from the sweep end back to its start.
    val curveFragmentRange: IntProgression =
        if (clockwiseOrder) 0 until numCurveFragments else numCurveFragments - 1 downTo 0 step 1
    for (k in curveFragmentRange) {
        val theta1: Float = startAngle + k * curveFragmentAngle
        val theta2: Float = startAngle + (k + 1) * curveFragmentAngle
        val cos1: Float = cos(theta1)
        val cos2: Float = cos(theta2)
        val sin1: Float = sin(theta1)
        val sin2: Float = sin(theta2)
        val xs: Float = center.x + radius * cos1
        val ys: Float = center.y + radius * sin1
        val handle1x: Float
        val handle1y: Float
        if (reversed) {
            handle1x = center.x + radius * (cos1 - radiusExtension * sin1)
            handle1y = center.y + radius * (sin1 + radiusExtension * cos1)
        } else {
            handle1x = center.x + radius * (cos1 + radiusExtension * sin1)
            handle1y = center.y + radius * (sin1 - radiusExtension * cos1)
        }
        val handle2x: Float
        val handle2y: Float
        if (reversed) {
            handle2x = center.x + radius * (cos2 + radiusExtension * sin2)
            handle2y = center.y + radius * (sin2 - radiusExtension * cos2)
        } else {
            handle2x = center.x + radius * (cos2 - radiusExtension * sin2)
            handle2y = center.y + radius * (sin2 + radiusExtension * cos2)
        }
        val xe: Float = center.x + radius * cos2
        val ye: Float = center.y + radius * sin2

        if (clockwiseOrder) {
            if (first) {
                // Only the first fragment positions the pen: moveTo on an empty path, otherwise
                // lineTo joins it to the previous arc.
                if (path.isEmpty) {
                    path.moveTo(xs, ys)
                } else {
                    path.lineTo(xs, ys)
                }
                first = false
            }
            path.cubicTo(handle1x, handle1y, handle2x, handle2y, xe, ye)
        } else {
            if (first) {
                if (path.isEmpty) {
                    path.moveTo(xe, ye)
                } else {
                    path.lineTo(xe, ye)
                }
                first = false
            }
            path.cubicTo(handle2x, handle2y, handle1x, handle1y, xs, ys)
        }
    }
}

private fun numberOfCurveFragments(sweepAngle: Float): Int {
    // Sweeps up to π/2 use one fragment; larger ones use floor(|sweep| / (π/2)). Example: a sweep
    // of 2.0 gives 1 fragment of 2.0 rad, so one fragment can exceed a quarter turn.
    return if (abs(sweepAngle) <= PI / 2) {
        1
    } else {
        (abs(sweepAngle) / (PI / 2)).toInt()
    }
}

private fun calculateCurveFragmentAngle(sweepAngle: Float): Float {
    return if (abs(sweepAngle) <= PI / 2) {
        sweepAngle
    } else {
        sweepAngle / numberOfCurveFragments(sweepAngle)
    }
}

/**
 * Returns if points are placed in clockwise or anticlockwise order.
 * This is derived from the sign of the polygon's oriented area.
 *
 * @param points Points to derive orientation
 * @return True whether it is clockwise orientation.
 */
private fun arePointsInClockwiseOrder(points: List<PointF>): Boolean {
    var result: Float = 0f
    if (points.isNotEmpty()) {
        var p1: PointF = points[0]
        val startIndex: Int = 1
        // One past the last index, so the edge from the last point back to the first is included.
        val endIndex: Int = points.size + 1

        for (i in startIndex until endIndex) {
            val p2: PointF = if (i == points.size) points[0] else points[i]

            // Shoelace formula for area - but without division for speed.
            // Value can help with orientation.
            result += (p1.x * p2.y) - (p1.y * p2.x)

            p1 = p2
        }
    }

    // The sum is twice the signed area. A zero sum, as from collinear or empty input, counts as
    // clockwise.
    return result >= 0
}

/**
 * Returns polygon length from given points, it is connected as closed shape - last with first point.
 */
private fun calculatePolygonPerimeter(points: List<PointF>): Float {
    var result: Float = 0f
    if (points.isNotEmpty()) {
        var p1: PointF = points[0]

        for (i in 1..points.size) {
            val p2: PointF = if (i == points.size) points[0] else points[i]
            result += distanceTo(p1, p2)
            p1 = p2
        }
    }

    return result
}

/**
 * Returns the angle of intersection of two circles.
 *
 * @param p1 The first point.
 * @param p2 The second point.
 * @param radius The radius of the arc from which the intersection is taken.
 * @param sign The sign of the rotation.
 * @return The angle, in radians.
 */
private fun rotationForCirclesIntersection(p1: PointF, p2: PointF, radius: Float, sign: Boolean): Float {
    // d is half the distance between the points. Example: distance 10 and radius 8.5 give d = 5
    // and acos(5 / 8.5) ≈ 0.94 rad; d above the radius yields NaN.
    val d: Double = sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)).toDouble()) * 0.5f
    val a: Double = acos(d / radius)
    var angle: Double = atan2((p2.y - p1.y).toDouble(), (p2.x - p1.x).toDouble())
    // atan2 gives (-π, π]; it is shifted into [0, 2π) to match the sweep calculation.
    if (angle < 0) {
        angle += (PI * 2).toDouble()
    }
    return if (sign) (angle + a).toFloat() else (angle - a).toFloat()
}

/**
 * Calculate sweep angle between the specified start and end angles
 * in the direction specified by the sign bit.
 * Formulas:
 * clockwise = end - start
 * counter-clockwise = start - end
 * results outside the positive range are shifted by 2 * PI.
 *
 * @param sign true if clockwise, false if counter-clockwise
 * @param start start angle in radians
 * @param end end angle in radians
 * @return sweep angle in radians
 */
private fun calculateSweepAngle(sign: Boolean, start: Float, end: Float): Float {
    return if (sign) {
        // A negative difference wraps around by 2π. Example: start 6.0 and end 0.5 give a
        // clockwise sweep of about 0.78.
        if (start - end > 0) ((PI * 2) - start) + end else end - start
    } else {
        if (start - end > 0) start - end else ((PI * 2) - end) + start
    }
}

/**
 * @param p1 The first point.
 * @param p2 The second point.
 * @param epsilon The maximum allowed difference per coordinate between the two points.
 * @return `true` if both coordinates of the two points differ by at most epsilon,
 * `false` otherwise.
 */
private fun equalTo(p1: PointF, p2: PointF, epsilon: Float = 0.01f): Boolean {
    // The comparison uses a per-coordinate tolerance of 0.01, not a Euclidean distance.
    return abs(p1.x - p2.x) <= epsilon && abs(p1.y - p2.y) <= epsilon
}

private fun distanceTo(p1: PointF, p2: PointF): Float {
    return MathUtils.getDistanceBetweenPoints(p1.x, p1.y, p2.x, p2.y)
}
