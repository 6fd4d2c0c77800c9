/*
 * Draws an X-shaped hint at a point while the snap-to-self preference is on. The paint, the two
 * paths and the matrix are allocated once and reused on every draw. onDraw rebuilds the cross with
 * arms divided by the zoom, then scales the whole path by the zoom. The arms therefore end up
 * crossShapeSize pixels long, and the center moves to point times zoomScale.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.views.page.handler.styling.ShapeDrawingHelpersStyle
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Draws a cross hint at a point when snapping to close a polygonal shape is enabled.
 */
internal class SnapToClosePolygonalShapeHelper constructor(context: Context) {

    private val shapeDrawingHelpersStyle = ShapeDrawingHelpersStyle(context)
    private val pspdfKitPreferences = PSPDFKitPreferences.get(context)
    private val crossShapeSize = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_cross_size)
    private val crossHintPaint = Paint()
    private val crossHintPath = Path()
    private val transformationMatrix = Matrix()
    private val crossScaledPath = Path()
    /**
     * Exposed in pixels for callers; nothing in this class reads it.
     */
    val snappingThreshold: Int = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    init {
        crossHintPaint.color = shapeDrawingHelpersStyle.helperLineColor
        // Pixel width from resources; it is not adjusted by zoomScale.
        crossHintPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
        crossHintPaint.style = Paint.Style.STROKE
    }

    /**
     * Reads the preference on every call, so a change takes effect without recreating the helper.
     */
    fun isSnapToSelfEnabled(): Boolean? {
        return pspdfKitPreferences.isSnapToSelfEnabled
    }

    fun onDraw(canvas: Canvas, point: PointF, zoomScale: Float) {
        if (!pspdfKitPreferences.isSnapToSelfEnabled) return
        // Rebuild path
        crossHintPath.reset()
        crossScaledPath.reset()

        // Example: crossShapeSize 12 at zoomScale 3 gives offsets of 4, which scale back to 12
        // below.
        val crossSizeModifiedByZoom = crossShapeSize / zoomScale

        crossHintPath.moveTo(point.x - crossSizeModifiedByZoom, point.y - crossSizeModifiedByZoom)
        crossHintPath.lineTo(point.x + crossSizeModifiedByZoom, point.y + crossSizeModifiedByZoom)

        crossHintPath.moveTo(point.x + crossSizeModifiedByZoom, point.y - crossSizeModifiedByZoom)
        crossHintPath.lineTo(point.x - crossSizeModifiedByZoom, point.y + crossSizeModifiedByZoom)

        // At zoom 1, scaling would reproduce the same path, so the copy into crossScaledPath is
        // skipped.
        if (zoomScale != 1f) {
            transformationMatrix.setScale(zoomScale, zoomScale)
            DrawingUtils.transformPath(crossHintPath, crossScaledPath, transformationMatrix)
            canvas.drawPath(crossScaledPath, crossHintPaint)
        } else {
            // No transformation required.
            canvas.drawPath(crossHintPath, crossHintPaint)
        }
    }
}
