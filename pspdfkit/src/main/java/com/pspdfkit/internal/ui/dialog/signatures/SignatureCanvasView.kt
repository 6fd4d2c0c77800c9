/*
 * Records finger, stylus or mouse input as lines of points, each point with its pressure and time,
 * and draws them in ink over a gray base line. A touch-down starts a Line, and moves and the lift
 * extend the last one. The listener is told at the first line, on each update, on restore and on
 * clear. The lines become a Signature with y flipped to grow upward, and the pressures, times,
 * touch radius and tool become BiometricSignatureData. Saved state keeps the ink color and the
 * point coordinates only.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature

/**
 * Canvas that captures touch input as ink lines over a "sign here" line. Subclasses place the line
 * and the hint text and decide what is drawn below the line once drawing started.
 */
abstract class SignatureCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /** Events of the canvas. */
    interface Listener {
        fun onDrawingStart()
        fun onDrawingUpdated()
        fun onSignatureRestored()
        fun onSignatureCanvasCleared()
    }

    /** One drawn line: its points in view coordinates with the pressure and time of each point. */
    class Line {
        /**
         * points, pressures and times stay the same length and index-aligned, since add appends to
         * all three.
         */
        internal val points = mutableListOf<PointF>()
        internal val pressures = mutableListOf<Float>()
        internal val times = mutableListOf<Long>()
        internal val path = Path()

        val pointCount: Int
            get() = points.size

        internal fun add(x: Float, y: Float, pressure: Float, time: Long) {
            // The first point moves the path there and later points join it with straight
            // segments, so a one-point line has no segment in its path.
            if (points.isEmpty()) path.moveTo(x, y) else path.lineTo(x, y)
            points.add(PointF(x, y))
            pressures.add(pressure)
            times.add(time)
        }
    }

    private val lines = mutableListOf<Line>()
    private var listener: Listener? = null
    private val signHerePaint = Paint()
    private val linePaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = ViewUtils.dpToPx(context, 1f).toFloat()
    }
    private val inkPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = Color.BLACK
        strokeWidth = ViewUtils.dpToPx(context, INK_WIDTH_DP).toFloat()
    }
    /**
     * Both come from the latest touch-down and are null until one happens or after a clear.
     */
    private var touchRadius: Float? = null
    private var inputMethod: BiometricSignatureData.InputMethod? = null

    /** Whether the "sign here" hint is drawn; subclasses switch it off once drawing started. */
    protected var shouldDrawSignHereLabel = true

    /** The drawn lines, or null when nothing was drawn. */
    val currentLines: List<Line>?
        get() = lines.ifEmpty { null }

    init {
        prepareSignHerePaint(signHerePaint)
    }

    protected abstract fun prepareSignHerePaint(signHerePaint: Paint)

    @StringRes
    protected abstract fun getSignHereStringRes(): Int

    protected abstract fun drawClearSignature(canvas: Canvas)

    protected abstract fun calculateLineYPosition(): Float

    protected abstract fun calculateTextYPosition(): Float

    /** Called when the first line of a signature starts. */
    protected abstract fun drawingStarted()

    /** Called when the canvas was cleared. */
    protected abstract fun clearedSignature()

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setInkColor(@ColorInt color: Int) {
        inkPaint.color = color
        invalidate()
    }

    fun clearCanvas() {
        // Resets the biometric values along with the lines, so data built later doesn't carry
        // input from before the clear.
        lines.clear()
        touchRadius = null
        inputMethod = null
        clearedSignature()
        listener?.onSignatureCanvasCleared()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineY = calculateLineYPosition()
        // Spans the width between the horizontal paddings at the height the subclass chooses.
        canvas.drawLine(paddingLeft.toFloat(), lineY, (width - paddingRight).toFloat(), lineY, linePaint)
        if (shouldDrawSignHereLabel) {
            val text = LocalizationUtils.getString(context, getSignHereStringRes(), this)
            canvas.drawText(text, width / 2f, calculateTextYPosition(), signHerePaint)
        } else {
            drawClearSignature(canvas)
        }
        // Drawn last so the ink lies above the base line and the hint.
        lines.forEach { canvas.drawPath(it.path, inkPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // A move or lift with no line started is ignored but still consumed.
                val line = lines.lastOrNull() ?: return true
                // One move event can batch several samples; adding the historical ones first keeps
                // every point in time order instead of only the latest.
                for (i in 0 until event.historySize) {
                    line.add(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalEventTime(i))
                }
                line.add(event.x, event.y, event.pressure, event.eventTime)
                listener?.onDrawingUpdated()
                invalidate()
            }
        }
        // Consuming every event, including actions not handled above, keeps the rest of the
        // gesture coming to this view.
        return true
    }

    /** Starts a new line at the touched point. */
    protected open fun onTouchDown(event: MotionEvent) {
        // Only the first line of a signature starts drawing, so later lines don't call
        // drawingStarted or onDrawingStart again.
        if (lines.isEmpty()) {
            drawingStarted()
            listener?.onDrawingStart()
        }
        // Overwritten on each touch-down, so the biometric data holds the radius and tool of the
        // last line started.
        touchRadius = event.touchMajor / 2
        inputMethod = when (event.getToolType(0)) {
            MotionEvent.TOOL_TYPE_STYLUS -> BiometricSignatureData.InputMethod.STYLUS
            MotionEvent.TOOL_TYPE_MOUSE -> BiometricSignatureData.InputMethod.MOUSE
            else -> BiometricSignatureData.InputMethod.FINGER
        }
        lines.add(Line().apply { add(event.x, event.y, event.pressure, event.eventTime) })
        invalidate()
    }

    /**
     * The drawn lines as a signature, with y growing upward from the bottom of the view, or null
     * when nothing was drawn.
     */
    fun getCurrentlyDrawnSignature(signerIdentifier: String?): Signature? {
        // A zero width would make the draw width ratio below divide by zero.
        if (lines.isEmpty() || width == 0) return null
        // Flips y against the view height: with a height of 400, a point at y 100 becomes y 300.
        val signatureLines = lines.map { line -> line.points.map { PointF(it.x, height - it.y) } }
        // The last value is the ink width as a share of the view width; for example, a 9 px stroke
        // on a 900 px view gives 0.01.
        return Signature.create(inkPaint.color, inkPaint.strokeWidth, signatureLines, signerIdentifier, null, inkPaint.strokeWidth / width)
    }

    /** How the lines were drawn: pressures and times of all points, touch radius and input device. */
    fun createCurrentlyDrawnSignatureUiData(): BiometricSignatureData =
        BiometricSignatureData.Builder()
            .setPressurePoints(lines.flatMap { it.pressures })
            .setTimePoints(lines.flatMap { it.times })
            .setTouchRadius(touchRadius)
            .setInputMethod(inputMethod)
            .build()

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(STATE_SUPER, super.onSaveInstanceState())
        putInt(STATE_INK_COLOR, inkPaint.color)
        // Each line becomes one flat array x0, y0, x1, y1 and so on; pressures and times are not
        // saved.
        putSerializable(STATE_LINES, ArrayList(lines.map { line -> line.points.flatMap { listOf(it.x, it.y) }.toFloatArray() }))
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle) return super.onRestoreInstanceState(state)
        super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        // Keeps the current color when the bundle has none.
        inkPaint.color = state.getInt(STATE_INK_COLOR, inkPaint.color)
        val savedLines = state.getSerializable(STATE_LINES) as? ArrayList<FloatArray> ?: return
        lines.clear()
        savedLines.forEach { points ->
            lines.add(Line().apply { for (i in points.indices step 2) add(points[i], points[i + 1], 1f, 0L) })
        }
        if (lines.isNotEmpty()) {
            // Lets the subclass switch to its drawn state, as a first touch-down would.
            drawingStarted()
            listener?.onSignatureRestored()
        }
        invalidate()
    }

    private companion object {
        const val INK_WIDTH_DP = 3f
        const val STATE_SUPER = "superState"
        const val STATE_INK_COLOR = "inkColor"
        const val STATE_LINES = "lines"
    }
}
