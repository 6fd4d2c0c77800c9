/*
 * Draws a soft drop shadow for a fixed rounded rectangle, 100 by 48 dp with a 38 dp corner radius,
 * onto a host view's canvas. The constructor paints a black, partly transparent silhouette into a
 * bitmap padded by the blur radius. On the first onDraw after a reset, RenderScript blurs that
 * bitmap in place, and every onDraw paints it. onAttachedToWindow must run before blurring can
 * happen, and onDetachedFromWindow releases the scripts. setElevation rebuilds the silhouette and
 * requests a new blur and redraw.
 */
package com.pspdfkit.internal.views.magnifier

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View

import androidx.core.math.MathUtils

import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Draws the blurred shadow of a rounded rectangle with elevation.
 */
open class RoundRectElevation(private val view: View) {

    private val paint: Paint
    private val roundCornerRadius: Float
    private val width: Float
    private val height: Float

    private lateinit var blurredBitmap: Bitmap
    private lateinit var blurredBitmapRect: RectF
    private val bitmapRect: RectF

    private var renderScript: RenderScript? = null
    private var blurScript: ScriptIntrinsicBlur? = null
    private var maxElevation: Float
    private var customElevation: Float
    private var blurRadius: Float

    private var shadowBitmap: Bitmap? = null

    init {
        with(view.context) {
            customElevation = ViewUtils.dpToPx(this, 4f)
            maxElevation = ViewUtils.dpToPx(this, MAX_ELEVATION_DP)
            width = ViewUtils.dpToPx(this, 100f)
            height = ViewUtils.dpToPx(this, 48f)
            roundCornerRadius = ViewUtils.dpToPx(this, 38f)
        }
        // Both elevations use the same density, so the ratio does not depend on the screen: 4 dp /
        // 24 dp × 25 gives a blur of about 4.17 px.
        blurRadius = MAX_BLUR_RADIUS_PX * (customElevation / maxElevation)

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            // SRC_IN with black keeps only the shape's coverage, so the silhouette is black
            // whatever the paint colour; an alpha of 102 out of 255 makes it about 40% opaque.
            colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            alpha = SHADOW_ALPHA_VALUE
        }

        bitmapRect = RectF(0f, 0f, width, height)
        generateSilhouetteBitmap()
    }

    /**
     * Generates the silhouette bitmap from the width, height, corner radius and blur radius.
     */
    private fun generateSilhouetteBitmap() {
        //We apply padding to the bitmap so that the shadow is not cut off
        val extWidth = width + 2 * blurRadius.toInt()
        val extHeight = height + 2 * blurRadius.toInt()

        // The padding uses the truncated radius, so a 4.17 px blur adds 4 px on each side, while
        // the shape is inset by the full 4.17 px.
        blurredBitmap = Bitmap.createBitmap(extWidth.toInt(), extHeight.toInt(), Bitmap.Config.ARGB_8888)

        val canvasExtRoundRect = Canvas(blurredBitmap)

        blurredBitmapRect = RectF(blurRadius, blurRadius, width + blurRadius, height + blurRadius)

        //Draw a rounded reactangle bitmap to host the shadow
        canvasExtRoundRect.drawRoundRect(blurredBitmapRect, roundCornerRadius, roundCornerRadius, paint)
    }

    /**
     * Clamps to the range ScriptIntrinsicBlur accepts: 48 dp of elevation gives 50, which is cut
     * to 25, and 0 dp is raised to 0.1.
     */
    private fun getBlurRadius() = MathUtils.clamp(MAX_BLUR_RADIUS_PX * (customElevation / maxElevation), 0.1f, MAX_BLUR_RADIUS_PX)

    private fun getShadowBitmap(bitmap: Bitmap): Bitmap? {
        if (blurRadius == 0f) return bitmap

        // Before onAttachedToWindow there is no context, so null is returned, shadowBitmap stays
        // null and the next onDraw tries again.
        val renderScript = this.renderScript ?: return null

        val allocationIn = Allocation.createFromBitmap(renderScript, bitmap)
        val allocationOut = Allocation.createTyped(renderScript, allocationIn.type)

        blurScript?.setRadius(blurRadius)
        blurScript?.setInput(allocationIn)
        blurScript?.forEach(allocationOut)

        // The blur overwrites the input, so onDraw sees the result by drawing blurredBitmap
        // itself.
        allocationOut.copyTo(bitmap)

        allocationIn.destroy()
        allocationOut.destroy()

        return bitmap
    }

    fun setElevationDp(elevation: Float) {
        setElevation(ViewUtils.dpToPx(view.context, elevation))
    }

    fun setElevation(elevation: Float) {
        customElevation = elevation
        // The radius must be set first because it sizes the silhouette's padding.
        blurRadius = getBlurRadius()
        generateSilhouetteBitmap()
        invalidate()
        view.invalidate()
    }

    fun onDraw(canvas: Canvas, left: Float, top: Float) {
        if (shadowBitmap == null) {
            shadowBitmap = getShadowBitmap(blurredBitmap)
        }

        // The full padding is removed horizontally but only half of it vertically, so the shadow
        // sits half a blur radius below left/top.
        canvas.drawBitmap(blurredBitmap, left - blurRadius, top - (blurRadius / 2f), null)
    }

    /**
     * Recalculates the shadow on next `onDraw()`
     */
    fun invalidate() {
        shadowBitmap = null
    }

    fun onDetachedFromWindow() {
        blurScript?.destroy()
        renderScript?.destroy()
    }

    fun onAttachedToWindow() {
        val renderScript = RenderScript.create(view.context)
        this.renderScript = renderScript
        // U8_4 matches the ARGB_8888 pixels of the silhouette.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    }
}

// In dp
internal const val MAX_ELEVATION_DP = 24f
/**
 * This is the largest radius ScriptIntrinsicBlur allows.
 */
internal const val MAX_BLUR_RADIUS_PX = 25f
internal const val SHADOW_ALPHA_VALUE = 102
