package com.pspdfkit.internal.ui.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import java.nio.ByteBuffer

/**
 * A view that visualizes audio samples.
 *
 * This will draw the passed audio samples as a sound-wave like line.
 */
internal class AudioVisualizerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val strokePaint: Paint = Paint()
    private val waveform = Path()

    init {
        strokePaint.color = Color.BLACK
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 2f
        strokePaint.isAntiAlias = true
    }

    /**
     * Sets the color to use for visualizing the audio samples.
     *
     * @param waveformColor The color to use when drawing.
     */
    fun setWaveformColor(@ColorInt waveformColor: Int) {
        strokePaint.color = waveformColor
    }

    /**
     * Sets the samples to visualize as the waveform.
     * Assumes single channel input, for multi-channel input use [setSamples]
     *
     * @param samples The audio samples as 16bit PCM.
     */
    fun setSamples(samples: ByteBuffer?) {
        setSamples(samples, 1)
    }

    /**
     * Sets the samples to visualize as a waveform.
     * Only visualizes the first channel, if the input contains multiple channels.
     *
     * @param samples The audio samples as 16bit PCM.
     * @param channels number of channels contained within the audio samples
     */
    fun setSamples(samples: ByteBuffer?, channels: Int) {
        synchronized(waveform) { createRecordingWaveform(samples, channels) }
        // postInvalidate lets this be called from a thread other than the UI thread, such as an
        // audio callback.
        postInvalidate()
    }

    /**
     * Takes audio samples and creates a [Path] for the waveform to draw.
     *
     * @param samples The audio samples as 16bit PCM.
     * @param channelCount number of channels contained within the audio samples
     */
    private fun createRecordingWaveform(samples: ByteBuffer?, channelCount: Int) {
        waveform.reset()
        // With no samples or before the view has been laid out there is nothing to map onto
        // pixels, so the path stays empty and onDraw falls back to the flat placeholder line.
        if (samples == null || width == 0) {
            return
        }

        val shortSamples = samples.asShortBuffer()
        // Frames per channel: with 2 channels and 2000 shorts the limit gives 1000 frames, and
        // only the first channel of each frame is read.
        val samplesCount = shortSamples.limit() / channelCount
        val width = width
        val centerY = height / 2f
        val maxValue: Float = Short.MAX_VALUE.toFloat()
        for (i in 0 until width) {
            // Maps each pixel column to a frame, so i is always below width and the index stays
            // below samplesCount. With 1000 frames and a width of 500, column 250 reads frame 500.
            val sampleIndex = (i.toFloat() / width.toFloat() * samplesCount.toFloat()).toInt()
            // The absolute get reads from the buffer's position without moving it, so the same
            // buffer can be drawn again.
            val value = shortSamples[sampleIndex * channelCount]
            // Full positive scale reaches the top edge and zero sits on the centre line.
            // Short.MIN_VALUE gives -32768/32767, just past the bottom edge.
            val y = centerY - (value / maxValue) * centerY
            if (i == 0) {
                waveform.moveTo(i.toFloat(), y)
            } else {
                waveform.lineTo(i.toFloat(), y)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(waveform) {
            if (!waveform.isEmpty) {
                canvas.drawPath(waveform, strokePaint)
            } else {
                // Draw a placeholder line, indicating not having access to the samples yet.
                val centerY = height / 2f
                canvas.drawLine(0f, centerY, width.toFloat(), centerY, strokePaint)
            }
        }
    }
}
