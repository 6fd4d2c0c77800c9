package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

internal fun rotatePoints(
    pointsToRotate: List<PointF>,
    centrePoint: PointF,
    rotationDelta: Float,
): List<PointF> {
    // An empty input is returned as is rather than as a new list, so callers may get back the same
    // list object they passed in.
    if (pointsToRotate.isEmpty()) {
        return pointsToRotate
    }

    // Create a rotation matrix using the given rotation and centre point.
    val rotationMatrix = Matrix()
    rotationMatrix.postRotate(rotationDelta, centrePoint.x, centrePoint.y)

    // Create a list of rotated points.
    val rotatedPoints = ArrayList<PointF>(pointsToRotate.size)

    // Loop through the given points and add the rotated point to the list.
    for (point in pointsToRotate) {
        val pointArray = floatArrayOf(point.x, point.y)
        // mapPoints writes the result back into the array it is given, so a fresh array is needed
        // per point and the input PointF is never modified.
        rotationMatrix.mapPoints(pointArray)

        rotatedPoints.add(PointF(pointArray[0], pointArray[1]))
    }

    return rotatedPoints
}
