package com.pspdfkit.internal.views.annotations.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView
import com.pspdfkit.utils.Size
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Handles rotating the single selected annotation through the rotation handle, and lays out
 * the scale handles and the bounding box of the rotated selection.
 */
class SelectionRotationHandler(private val annotationSelectionLayout: AnnotationSelectionLayout) {

    companion object {
        /**
         * We want to reserve a little space for our special rotation handle.
         * It can be farther away than that, but we don't want it to drift on top
         * of the scale handles, or the top handle drawable with annotations without
         * a content size. 6*r should be fine for most use cases.
         */
        const val ROTATION_HANDLE_SIZE = 6f
    }

    private val reuseRect = Rect()
    private val visibleReuseRect = Rect()
    private val contentSizeReuse = RectF()
    private val inferredContentSizeReuse = RectF()

    private var selectedViews = emptyList<AnnotationView<Annotation>>()
    private var scaleHandleRadius = 0
    private var rotationAffectsScaleHandleDrawables = true

    /**
     * We only want to store the rotation state while we're editing it,
     * if we're not it's set to NaN. When we're not editing a rotation,
     * we return the annotation's rotation instead.
     */
    private var currentRotation = Double.NaN
    private var initialAnnotationRotation = Double.NaN

    /**
     * The angle of the selection layout center to the initial ActionDown touch point.
     */
    private var initialTouchedRotation = Double.NaN
    /**
     * Rotation is offered only for exactly one selected view whose annotation is bound and reports
     * UI rotation support.
     */
    val isRotationSupported: Boolean get() = selectedViews.size == 1 && selectedViews[0].annotation?.isUiRotationSupported == true

    /**
     * We want to leave a little space for our extra special rotation handle.
     * This value is dynamically computed based on user set scale handle sizes.
     */
    private val rotationHandlePadding: Int get() = if (isRotationSupported) (ROTATION_HANDLE_SIZE * scaleHandleRadius).toInt() else 0

    /**
     * Our rectangular normal bounding rect, transformed to take into account current rotation of
     * the selected annotation.
     */
    private var scaledContentSize = RectF()

    fun applyTheme(scaleHandleRadius: Int, rotationAffectsScaleHandleDrawables: Boolean) {
        this.scaleHandleRadius = scaleHandleRadius
        this.rotationAffectsScaleHandleDrawables = rotationAffectsScaleHandleDrawables
    }

    fun setSelectedViews(selectedViews: Array<AnnotationView<Annotation>>) {
        this.selectedViews = selectedViews.toList()
        // Scaled size and handle drawable rotation are only kept for a single selection.
        // Multi-selection leaves the previous scaledContentSize untouched.
        if (selectedViews.size == 1) {
            scaledContentSize.set(getScaledContentSize(selectedViews[0]))
            applyInitialRotationToScaleHandleDrawables(selectedViews[0])
        }
    }

    fun clearSelectedViews() {
        selectedViews = emptyList()
        scaledContentSize.setEmpty()
    }

    /**
     * Rotate the annotation when the user is editing a rotation by dragging the rotation handle.
     */
    fun rotateAnnotationTo(event: MotionEvent?) {
        if (event != null && isRotationSupported) {
            visibleReuseRect.set(
                annotationSelectionLayout.left,
                annotationSelectionLayout.top,
                annotationSelectionLayout.right,
                annotationSelectionLayout.bottom
            )
            val layoutCenter = visibleReuseRect.let { Point(it.centerX(), it.centerY()) }
            // Get the real layout center, instead of the center of visible bounds.
            val touchX = event.x - layoutCenter.x
            val touchY = event.y - layoutCenter.y
            val angle = atan2(touchY.toDouble(), touchX.toDouble())
            val selectedView = selectedViews[0]
            val annotation = selectedView.annotation ?: return
            // The reference angles must be captured on ACTION_DOWN. If a move event arrives
            // without a preceding down, both stay NaN and newRotation becomes NaN.
            if (event.action == MotionEvent.ACTION_DOWN) {
                initialAnnotationRotation = Math.toRadians(annotation.internal.rotation.toDouble())
                initialTouchedRotation = angle
            }
            // If we're just starting to edit Rotation, take the current WYSIWYG angle,
            // otherwise just apply the diff to the previously set current rotation.
            val newRotation = angle - initialTouchedRotation + initialAnnotationRotation
            currentRotation = newRotation
            // Make sure the annotation has a content size before it gets rotated.
            if (annotation.internal.getContentSize(contentSizeReuse) == null) {
                annotation.setContentSize(getContentSize(annotation), true)
            }
            // The view already renders the annotation at its initial rotation. The view rotation
            // therefore only carries the delta, in degrees, because View.rotation takes degrees.
            val newAngle = Math.toDegrees(newRotation - initialAnnotationRotation).toFloat()
            // Rotate the view by the difference between the current and the initial rotation.
            selectedView.asView().rotation = newAngle
            if (rotationAffectsScaleHandleDrawables) {
                annotationSelectionLayout.setScaleHandleDrawableRotation(newAngle)
            }
            annotationSelectionLayout.layoutHandles()
            annotationSelectionLayout.invalidate()
            scaledContentSize.set(getScaledContentSize(selectedView))
        }
    }

    /**
     * When we're done with rotation we should apply the changed rotation and revert the canvas
     * back to its real rotation.
     */
    fun <T : Annotation?> applyChangesToAnnotation(child: AnnotationView<T>): Boolean {
        // A NaN currentRotation means no drag happened since the last apply. Nothing is written
        // and false tells the caller nothing changed.
        if (currentRotation.isNaN()) return false
        val annotation = child.annotation ?: return false

        // compute scale to make bounding box fit
        val oldSize = getContentSize(annotation).apply { sort() }
        val oldBoundingBox = annotation.boundingBox.apply { sort() }
        val pageRotation = getPageRotation(annotation)
        val rotatedSize = MathUtils.getRotatedSize(Size(oldSize.width(), oldSize.height()), (annotation.internal.rotation + pageRotation).toFloat())
        // Scale fits the rotated content extent into the bounding box. min keeps both axes inside.
        // For example, box 120x80 with rotated extent 100x100 gives sx 1.2 and sy 0.8, so the
        // scale is 0.8.
        val sx = oldBoundingBox.width() / rotatedSize.width
        val sy = oldBoundingBox.height() / rotatedSize.height
        val scale = min(sx, sy)

        if (annotation.type == AnnotationType.FREETEXT) {
            val freeTextAnnotation = annotation as FreeTextAnnotation
            // Free text annotations are rotated through their own setter.
            freeTextAnnotation.setRotation(Math.toDegrees(currentRotation).toInt())
        } else {
            annotation.internal.rotation = Math.toDegrees(currentRotation).toInt()
            annotation.internal.adjustBoundsForRotation(scale)
        }
        // Use the applied rotation as the new initial rotation of the scale handle drawables.
        if (rotationAffectsScaleHandleDrawables) {
            annotationSelectionLayout.setScaleHandleDrawableInitialRotation(Math.toDegrees(currentRotation).toFloat())
            annotationSelectionLayout.setScaleHandleDrawableRotation(0f)
        }
        // After we abandon the manual rotation, we have all of the adjustments and changes
        // applied to the annotation stored in the model, and we only have to draw it at 0 rotation again.
        // Do when rendering is done to prevent a rendering pass with the changed bounding box to be drawn with 0 rotation.
        if (child is RenderedAnnotationView) {
            val renderedAnnotationView = child as RenderedAnnotationView
            renderedAnnotationView.refreshBoundingBoxAfterRendering = true
            renderedAnnotationView.setOnRenderedListener {
                renderedAnnotationView.rotation = 0f
                renderedAnnotationView.refreshBoundingBoxAfterRendering = false
                renderedAnnotationView.setOnRenderedListener(null)
            }
        } else {
            child.asView().rotation = 0f
        }
        child.refresh()

        // Reset our rotation state.
        currentRotation = Double.NaN
        initialAnnotationRotation = Double.NaN
        initialTouchedRotation = Double.NaN
        return true
    }

    fun layoutScaleHandles(scaleHandleCenters: Map<AnnotationSelectionLayout.ScaleHandle, Point>) {
        if (!isRotationSupported) {
            return
        }
        val centerX = annotationSelectionLayout.measuredWidth / 2
        val centerY = annotationSelectionLayout.measuredHeight / 2
        val selectedView = selectedViews[0]
        // Also layout our special rotation handle.
        val annotation = selectedView.annotation ?: return
        val rotationRad = getRotationInRad(annotation)
        val pageRotation = getPageRotation(annotation)
        // Place the rotation handle half way and ROTATION_HANDLE_SIZE * scaleHandleRadius above
        // or below the content rect.
        val contentSize = scaledContentSize
        val width: Float
        val height: Float
        // When the content size is flipped, width and height are swapped so the handles follow the
        // edges as drawn.
        if (annotation.internal.needsFlippedContentSize()) {
            width = contentSize.height()
            height = contentSize.width()
        } else {
            width = contentSize.width()
            height = contentSize.height()
        }
        // Angle rotation - π/2 points "up" relative to the rotated annotation. The rotation handle
        // sits above the top edge by rotationHandlePadding.
        var x = centerX + cos(rotationRad - Math.PI / 2) * (rotationHandlePadding + height / 2)
        var y = centerY + sin(rotationRad - Math.PI / 2) * (rotationHandlePadding + height / 2)
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.ROTATION]?.set(x.toInt(), y.toInt())
        // To correctly fix the position of scale handles to account for extra rotation by 90, 180 or 270 degrees,
        // we must skip some corners depending on the current page rotation.
        val corners = getRotatedCorners(selectedView)
        if (annotation is FreeTextAnnotation) {
            // For free text, the corner indices are shifted by an offset derived from page
            // rotation. Each named handle then stays on the visually matching corner of the
            // rotated rect.
            val cornerOffset = RotationHelper.getPageRotationCornerOffset(pageRotation)
            // Free text annotation scale handles should always stay at the corners
            // of the rotated bounding rect, so we find the closest corners to the picked corners.
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_LEFT]?.set(corners[(0 + cornerOffset) % 4].x.toInt(), corners[(0 + cornerOffset) % 4].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT]?.set(corners[(1 + cornerOffset) % 4].x.toInt(), corners[(1 + cornerOffset) % 4].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT]?.set(corners[(2 + cornerOffset) % 4].x.toInt(), corners[(2 + cornerOffset) % 4].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT]?.set(corners[(3 + cornerOffset) % 4].x.toInt(), corners[(3 + cornerOffset) % 4].y.toInt())
        } else {
            // Other annotation types place their corner handles on the axis-aligned box enclosing
            // the rotated corners.
            val minX = corners.minOf { p -> p.x }
            val minY = corners.minOf { p -> p.y }
            val maxX = corners.maxOf { p -> p.x }
            val maxY = corners.maxOf { p -> p.y }

            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_LEFT]?.set(minX.toInt(), minY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT]?.set(maxX.toInt(), minY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT]?.set(minX.toInt(), maxY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT]?.set(maxX.toInt(), maxY.toInt())
        }

        // Place the top/bottom center scale handle half way and scaleHandleRadius
        // above or below the content rect
        x = cos(rotationRad - Math.PI / 2) * (scaleHandleRadius + height / 2)
        y = sin(rotationRad - Math.PI / 2) * (scaleHandleRadius + height / 2)
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_CENTER]?.set((centerX + x).toInt(), (centerY + y).toInt())
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER]?.set((centerX - x).toInt(), (centerY - y).toInt())
        // Place the left and right scale handles by left and right borders of the content rect
        x = cos(rotationRad) * (scaleHandleRadius + width / 2)
        y = sin(rotationRad) * (scaleHandleRadius + width / 2)
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT]?.set((centerX - x).toInt(), (centerY - y).toInt())
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT]?.set((centerX + x).toInt(), (centerY + y).toInt())
    }

    fun drawRotatedBoundingBox(canvas: Canvas, boundingBoxPaint: Paint) {
        if (!isRotationSupported) {
            return
        }
        val corners = getRotatedCorners(selectedViews[0])
        // Connect each corner with the next one.
        var i = 0
        // The index wraps so the last corner connects back to the first, closing the
        // quadrilateral.
        while (i < corners.size) {
            val startCorner = corners[i % corners.size]
            val endCorner = corners[(i + 1) % corners.size]
            canvas.drawLine(startCorner.x, startCorner.y, endCorner.x, endCorner.y, boundingBoxPaint)
            i++
        }
    }

    private fun applyInitialRotationToScaleHandleDrawables(annotationView: AnnotationView<*>) {
        // This throws if the view is unbound. Callers may only pass views that hold an annotation.
        val annotation = requireNotNull(annotationView.annotation) { "annotationView isn't bound to an annotation." }
        // The drawables start at the model rotation in degrees with zero live delta. Drags then
        // only add the delta.
        annotationSelectionLayout.setScaleHandleDrawableInitialRotation(annotation.internal.rotation.toFloat())
        annotationSelectionLayout.setScaleHandleDrawableRotation(0f)
    }

    private fun getScaledContentSize(annotationView: AnnotationView<*>): RectF {
        val annotation = requireNotNull(annotationView.annotation) { "annotationView isn't bound to an annotation." }

        // Scale the size according to the old child bounds (without rotation).
        val oldContentSize = getContentSize(annotation).apply { sort() }
        val boundingBox = annotationSelectionLayout.getChildBoundingBox(annotationView.asView(), reuseRect).apply { sort() }
        val pageRotation = getPageRotation(annotation)
        val rotatedSize = MathUtils.getRotatedSize(Size(oldContentSize.width(), oldContentSize.height()), (annotation.internal.rotation + pageRotation).toFloat())
        val sx = boundingBox.width() / rotatedSize.width
        val sy = boundingBox.height() / rotatedSize.height
        val scale = min(sx, sy)
        // The size is rebased at origin 0,0 and only width and height are meaningful. Note the
        // result is the reused inferred rect or a fresh one, and it is copied into
        // scaledContentSize by callers.
        oldContentSize[0f, 0f, oldContentSize.width() * scale] = oldContentSize.height() * scale
        return oldContentSize
    }

    private fun getRotationInRad(annotation: Annotation): Double {
        // During a drag the live angle in radians wins over the stored model rotation in degrees.
        return if (currentRotation.isNaN()) Math.toRadians(annotation.internal.rotation.toDouble()) else currentRotation
    }

    fun getContentRect(out: Rect, annotationSelectionLayoutWidth: Int, annotationSelectionLayoutHeight: Int) {
        val centerX = annotationSelectionLayoutWidth / 2
        val centerY = annotationSelectionLayoutHeight / 2
        val contentSize = scaledContentSize
        // Compute the max extension around the center of the rotated bounding rect, so it
        // can by "embedded" into the original bounds. Points can only lay on the corners, and
        // one of the corners will be forever left top, so we compute accordingly the most
        // left-top corner. Then we use that and just revert its values for its opposite right
        // bottom corner.
        val hypotenuse = sqrt((contentSize.width() / 2.0 + scaleHandleRadius).pow(2.0) + (contentSize.height() / 2.0 + scaleHandleRadius).pow(2.0))
        val alpha = atan2((contentSize.height() / 2.0 + scaleHandleRadius), contentSize.width() / 2.0 + scaleHandleRadius)
        // With no rotation applied, cos(-π + alpha) and sin(-π + alpha) are both non-positive.
        // This gives the top left offset. The rect spans from center + (x, y) to center - (x, y)
        // and is never inverted.
        val x = (cos(-Math.PI + alpha) * hypotenuse).toInt()
        val y = (sin(-Math.PI + alpha) * hypotenuse).toInt()
        out[centerX + x, centerY + y, centerX - x] = centerY - y
    }

    private fun getRotatedCorners(annotationView: AnnotationView<*>): List<PointF> {
        val annotation = requireNotNull(annotationView.annotation) { "annotationView isn't bound to an annotation." }
        val centerX = annotationSelectionLayout.width / 2
        val centerY = annotationSelectionLayout.height / 2
        // Page rotation is added here for the corners and the drawn box. The rotation handle
        // placement uses only the annotation rotation.
        val rotation = getRotationInRad(annotation) + Math.toRadians(getPageRotation(annotation).toDouble())
        val contentSize = scaledContentSize
        // Compute the offset from the rotated bounds to the scale handles, either at the corners, or
        // outside them.
        val hypotenuse = sqrt((contentSize.width() / 2.0 + scaleHandleRadius).pow(2.0) + (contentSize.height() / 2.0 + scaleHandleRadius).pow(2.0))
        val alpha = atan2((contentSize.height() / 2.0 + scaleHandleRadius), contentSize.width() / 2.0 + scaleHandleRadius)
        // p0 sits at angle rotation - π + alpha on a circle of radius hypotenuse. For a 100x50
        // content with radius 10, hypotenuse = sqrt(60² + 35²) ≈ 69.5 and alpha = atan2(35, 60) ≈
        // 0.528 rad. At zero rotation p0 is then at about (-60, -35) from the center.
        val x1 = (cos(rotation - Math.PI + alpha) * hypotenuse).toFloat()
        val y1 = (sin(rotation - Math.PI + alpha) * hypotenuse).toFloat()
        // Returning the absolute coordinates in clockwise manner, starting from the top left
        // corner.
        val x2 = (cos(rotation - alpha) * hypotenuse).toFloat()
        val y2 = (sin(rotation - alpha) * hypotenuse).toFloat()

        val p0 = PointF(centerX + x1, centerY + y1)
        val p1 = PointF(centerX + x2, centerY + y2)
        // We're only computing these once, and then reverting their signs, as they're
        // the exact opposites of the other two in a rotated bounding rect.
        val p2 = PointF(centerX - x1, centerY - y1)
        val p3 = PointF(centerX - x2, centerY - y2)
        return listOf(p0, p1, p2, p3)
    }

    // Update our scaled content size when the view's bounding box changes.
    fun onBoundingBoxChanged() {
        // This is skipped for multi-selection, matching setSelectedViews.
        if (selectedViews.size == 1) {
            scaledContentSize.set(getScaledContentSize(selectedViews[0]))
        }
    }

    private fun getContentSize(annotation: Annotation): RectF {
        // Fall back to an inferred content size when the annotation has none.
        return annotation.internal.getContentSize(inferredContentSizeReuse) ?: RotationHelper.inferContentSizeForAnnotation(annotation)
    }

    private fun getPageRotation(annotation: Annotation): Int {
        return annotation.internal.pageRotation
    }
}
