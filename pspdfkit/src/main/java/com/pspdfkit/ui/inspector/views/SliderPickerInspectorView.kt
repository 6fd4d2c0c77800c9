/*
 * Builds a header row, with the label and the current value text, above a seek bar. The seek bar
 * counts from zero, so its max is the span of the range and its progress is the value minus the
 * minimum. The change listener adds the minimum back, stores the result in value and refreshes the
 * text. Only changes made by the user reach the listener.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.math.MathUtils
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled slider for whole numbers from [minValue] to [maxValue]. The value is shown with
 * [unitLabel]: a format with a `%1$s` placeholder takes the value in its place, any other text is
 * put after the value.
 */
@SuppressLint("ViewConstructor")
class SliderPickerInspectorView(
    context: Context,
    label: String,
    private val unitLabel: String,
    private val minValue: Int,
    private val maxValue: Int,
    defaultValue: Int,
    private val listener: SliderPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface SliderPickerListener {
        fun onValuePicked(view: SliderPickerInspectorView, value: Int)
    }

    private val valueText: TextView = InspectorRows.label(context, null)
    private val seekBar = SeekBar(context)

    /** The value currently shown, within the slider's range. */
    var value: Int = MathUtils.clamp(defaultValue, minValue, maxValue)
        private set

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.addView(InspectorRows.label(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(valueText)
        addView(header)
        // Example: a range of 10 to 50 gives max 40, and a default of 30 gives progress 20.
        seekBar.max = maxValue - minValue
        seekBar.progress = value - minValue
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                value = progress + minValue
                updateValueText()
                // Changes to progress made in code still update value and the text, but they are
                // not reported.
                if (fromUser) listener?.onValuePicked(this@SliderPickerInspectorView, value)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(seekBar)
        // Progress was set before the change listener was attached, so without this call the value
        // text would start empty.
        updateValueText()
    }

    private fun updateValueText() {
        valueText.text = formatValue(value, unitLabel)
    }

    override fun getView(): View = this

    internal companion object {
        /**
         * Example: "%1$s pt" with 12 gives "12 pt" through String.format, and plain "pt" also
         * gives "12 pt", appended after a space.
         */
        fun formatValue(value: Int, unitLabel: String): String =
            if (unitLabel.contains("%1\$s")) String.format(unitLabel, value.toString()) else "$value $unitLabel"
    }
}
