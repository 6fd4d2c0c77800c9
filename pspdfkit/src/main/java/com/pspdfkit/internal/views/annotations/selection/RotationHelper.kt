package com.pspdfkit.internal.views.annotations.selection

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import kotlin.jvm.JvmStatic

internal class RotationHelper {
    companion object {
        /**
         * Corner handles in clockwise order, starting at the top left.
         */
        @JvmStatic
        internal val cornerScaleHandles: List<AnnotationSelectionLayout.ScaleHandle> =
            listOf(
                AnnotationSelectionLayout.ScaleHandle.TOP_LEFT,
                AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT,
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT,
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT,
            )

        /**
         * Side handles in clockwise order, starting at the top, with the same indexing as the
         * corner list so one offset applies to both.
         */
        @JvmStatic
        internal val sideScaleHandles: List<AnnotationSelectionLayout.ScaleHandle> =
            listOf(
                AnnotationSelectionLayout.ScaleHandle.TOP_CENTER,
                AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT,
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER,
                AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT,
            )

        /**
         * Returns by how many corner positions the handles are shifted for the given page rotation.
         */
        @JvmStatic
        fun getPageRotationCornerOffset(pageRotation: Int): Int =
            when (pageRotation) {
                0 -> 0
                // A 90 degree page turn moves each corner three places forward in the clockwise
                // list, which equals one place back. With offset 3, TOP_LEFT (index 0) maps to
                // index 3, BOTTOM_LEFT.
                90 -> 3
                180 -> 2
                270 -> 1
                else -> 0
            }

        /**
         * Infers the content size for the given annotation ([RectF] with 0,0 position).
         *
         * Width and height are swapped when the combined annotation and page rotation is 90 or 270 degrees.
         */
        fun inferContentSizeForAnnotation(annotation: Annotation): RectF {
            // sort() makes left <= right and top <= bottom, so width() and height() are never
            // negative whichever way the box was stored.
            val boundingBox: RectF = annotation.boundingBox.apply { sort() }

            var width: Float
            var height: Float

            // The sum is taken modulo 360, so 270 + 180 = 450 becomes 90 and swaps the sides. A
            // negative or non-multiple-of-90 sum falls through to the unswapped branch.
            when (((annotation.internal).rotation + annotation.internal.pageRotation) % 360) {
                90, 270 -> {
                    width = boundingBox.height()
                    height = boundingBox.width()
                }

                else -> {
                    width = boundingBox.width()
                    height = boundingBox.height()
                }
            }

            // Only the size matters here, so the origin is fixed at 0,0 whatever the annotation's
            // position on the page.
            return RectF(0f, 0f, width, height)
        }
    }
}
