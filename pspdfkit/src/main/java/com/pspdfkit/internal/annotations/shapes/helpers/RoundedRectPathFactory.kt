package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

object RoundedRectPathFactory {

    /**
     * Creates rounded rectangle path with given corner rounds.
     *
     * Projection onto X/Y axes keeps the shape of given rect.
     *
     *  Projection on X axis:
     *  | rx |    W     | rx |
     *
     *  Projection on Y axis:
     *  ry
     *  H
     *  ry
     *
     * @param rect Bounding rect that will be fit inside path. Width and height needs to be larger than 2 * rx and 2 * ry respectively,
     * otherwise rx and ry will be clamped to half of the width and height respectively.
     * @param rx Horizontal distance of rounded corner arc from rect side.
     * @param ry Vertical distance of rounded corner arc from rect side.
     * @param reusePath Optional preexisting path to reuse.
     */
    @JvmStatic
    fun createRoundedRectPath(rect: RectF, rx: Float, ry: Float, reusePath: Path?): Path {
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom

        val width = right - left
        val height = bottom - top

        // Clamping keeps opposite corner arcs from overlapping: a width of 10 with rx 8 gives an
        // rx of 5.
        val clampedRx = MathUtils.clamp(rx, 0f, width / 2)
        val clampedRy = MathUtils.clamp(ry, 0f, height / 2)

        val result = reusePath ?: Path()

        // Both radii being zero yields a plain rectangle drawn from the bottom-left corner,
        // matching the start corner of the rounded path.
        if (clampedRx == 0f && clampedRy == 0f) {
            result.moveTo(left, bottom)
            result.lineTo(left, top)
            result.lineTo(right, top)
            result.lineTo(right, bottom)
            result.close()
            return result
        }

        val w = clampedRx
        val h = clampedRy

        // Magic number which makes nice round corners with bezier curve.
        val a = 0.5522847f

        val horizontalHandles = w * (1 - a)
        val verticalHandles = h * (1 - a)

        // Bezier curve segments and lines that make this rectangle:
        result.moveTo(left + w, bottom)
        // The outline is traced from the bottom-left corner, through the top-left, top-right and
        // bottom-right corners, and back, always in the same direction.
        result.cubicTo(left + horizontalHandles, bottom, left, bottom - verticalHandles, left, bottom - h)

        // When clampedRy equals half the height, this and the other straight segments have zero
        // length.
        result.lineTo(left, top + h)
        result.cubicTo(left, top + verticalHandles, left + horizontalHandles, top, left + w, top)

        result.lineTo(right - w, top)
        result.cubicTo(right - horizontalHandles, top, right, top + verticalHandles, right, top + h)

        result.lineTo(right, bottom - h)
        result.cubicTo(
            right,
            bottom - verticalHandles,
            right - horizontalHandles,
            bottom,
            right - w,
            bottom
        )

        result.lineTo(left + w, bottom)
        result.close()

        return result
    }
}
