/*
 * Draws a dashed underline beneath every laid-out line of text, then lets the base text view paint
 * the text on top. The stroke width, the dash pattern and the 2dp offset below each baseline are
 * fixed. Only the color can be changed, and changing it triggers a redraw.
 */
package com.pspdfkit.internal.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.LocalizedTextView

@StabilityInferred(parameters = 0)
class UnderlinedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LocalizedTextView(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint().apply {
        strokeWidth = ViewUtils.dpToPx(context, 1f)
        style = Paint.Style.STROKE
        color = Color.BLUE
        // The dash pattern is 2dp drawn, then 2dp skipped.
        pathEffect = DashPathEffect(floatArrayOf(ViewUtils.dpToPx(context, 2f), ViewUtils.dpToPx(context, 2f)), 0f)
    }
    /**
     * This rect is reused for every line and every frame, so onDraw allocates no rect of its own.
     */
    private val reuseRect = Rect()

    init {
        // Clears the will-not-draw flag so that onDraw is not skipped and the underline gets
        // painted.
        setWillNotDraw(false)
    }

    var underLineColor: Int
        get() = paint.color
        set(color) {
            paint.color = color
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val lineCount = lineCount

        // Draw under each line.
        paint.apply {
            for (i in 0 until lineCount) {
                // getLineBounds fills the rect with the line's horizontal extent and returns the
                // baseline y. The dash is drawn 2dp below that baseline.
                val baseline = getLineBounds(i, reuseRect)
                canvas.drawLine(
                    reuseRect.left.toFloat(),
                    baseline + ViewUtils.dpToPx(context, 2f),
                    reuseRect.right.toFloat(),
                    baseline + ViewUtils.dpToPx(context, 2f),
                    this
                )
            }
        }
        // The base class draws after the underlines so that the text is painted over them.
        super.onDraw(canvas)
    }
}
