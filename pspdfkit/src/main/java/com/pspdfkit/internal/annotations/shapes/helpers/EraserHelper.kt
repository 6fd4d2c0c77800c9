package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

internal object EraserHelper {

    /**
     * Erases points from given lines in given erase area. Lines can be broken on a single point.
     * @param lines Lines to erase.
     * @param lineWidth Width of the lines.
     * @param eraseRadius Radius of eraser.
     * @param erasedPoints Points of erase area.
     */
    @JvmStatic
    fun eraseLines(
        lines: List<List<PointF>>,
        lineWidth: Float,
        eraseRadius: Float,
        vararg erasedPoints: PointF
    ): List<List<PointF>> {
        // A point is removed when its center lies within the eraser radius plus half the stroke
        // width, so touching the stroke's edge counts. Squaring avoids a square root per
        // comparison: radius 3 and width 2 give (3 + 1)^2 = 16.
        val deleteLineRadiusSqr = ((eraseRadius + lineWidth / 2).toDouble().pow(2.0)).toFloat()
        val resultList: MutableList<List<PointF>> = ArrayList(lines.size)
        val idxToDelete: MutableList<Int> = ArrayList()

        for (line in lines) {
            idxToDelete.clear()

            for (i in line.indices) {
                val point = line[i]
                for (erasePoint in erasedPoints) {
                    // We check only distance to point.
                    if (MathUtils.getDistanceBetweenPointsSqr(point.x, point.y, erasePoint.x, erasePoint.y) < deleteLineRadiusSqr) {
                        // Indices are added in ascending order and at most once per point, which
                        // the splitting loop below depends on.
                        idxToDelete.add(i)
                        break
                    }
                }
            }

            if (idxToDelete.isNotEmpty()) {
                var lastStartIdx = 0
                for (idx in idxToDelete) {
                    // Adjacent deleted indices give a size of zero, so no empty sub-line is
                    // emitted. Deleting index 2 of five points yields [0,1] and [3,4].
                    val subLineSize = idx - lastStartIdx
                    if (subLineSize > 0) {
                        // First we copy points from last start to idx to delete.
                        resultList.add(line.subList(lastStartIdx, idx))
                    }
                    lastStartIdx = idx + 1
                }
                if (lastStartIdx < line.size) {
                    // And also last subline without trailing points.
                    resultList.add(line.subList(lastStartIdx, line.size))
                }
            } else {
                // No points to delete, just add line to new list.
                resultList.add(line)
            }
        }
        return resultList
    }
}
