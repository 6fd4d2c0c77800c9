/*
 * Combines a label, a seek bar and a unit text field into one integer picker over a minimum to
 * maximum range. setup must run before use: it stores the bounds, routes both the text field and
 * the seek bar back into setValue, and shows the starting value. The seek bar works in offsets
 * from the minimum, so progress 0 means minimumValue. setValue keeps the seek bar, the text and
 * the listener in step.
 */
package com.pspdfkit.internal.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.ui.editor.UnitSelectionEditText

@StabilityInferred(parameters = 0)
class ValueSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val sliderLabelView: TextView
    private val seekBarView: SeekBar
    private val unitEditText: UnitSelectionEditText
    /**
     * Both bounds stay 0 until setup runs, so value is just the raw progress before then.
     */
    private var minimumValue = 0
    private var maximumValue = 0

    /**
     * Optional listener to react to value changes.
     */
    var listener: ((Int) -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.pspdf__value_slider, this)
        this.orientation = VERTICAL
        sliderLabelView = findViewById(R.id.pspdf__sliderLabel)
        seekBarView = findViewById(R.id.pspdf__sliderSeekBar)
        unitEditText = findViewById(R.id.pspdf__sliderUnitEditText)
    }

    /**
     * Get the currently selected value.
     */
    val value: Int
        get() = seekBarView.progress + minimumValue

    fun setup(label: String, minimumValue: Int, maximumValue: Int, currentValue: Int) {
        this.minimumValue = minimumValue
        this.maximumValue = maximumValue
        sliderLabelView.text = label
        // Edits in the text field reach setValue as user input, so they are clamped and notify the
        // listener.
        unitEditText.setUnitLabel("%d", currentValue, minimumValue, maximumValue) { _: TextView, value ->
            setValue(
                value,
                true
            )
        }
        // The seek bar range is shifted to start at zero. For example, with min 10 and max 50 its
        // max becomes 40, and a progress of 15 maps back to 25.
        seekBarView.max = maximumValue - minimumValue
        seekBarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags made by the user count as user input here, so only they reach the
                // listener.
                val value = MathUtils.clamp(progress + minimumValue, minimumValue, maximumValue)
                setValue(value, fromUser)
                unitEditText.focusCheck()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The starting value counts as programmatic, so it is neither clamped nor reported to the
        // listener.
        setValue(currentValue, false)
    }

    fun setValue(value: Int, fromUser: Boolean = true) {
        // Only user values are clamped. Programmatic values are shown as given.
        val clampedValue = if (fromUser) {
            MathUtils.clamp(
                value,
                minimumValue,
                maximumValue
            )
        } else {
            value
        }

        // Setting the progress here re-enters onProgressChanged with fromUser false, which calls
        // setValue again with the same value. The progress is then unchanged, so no further
        // callback fires and the loop ends.
        seekBarView.progress = clampedValue - minimumValue
        unitEditText.setTextToFormat(clampedValue)
        if (fromUser) {
            // The listener fires only for changes made by the user, never for values set
            // programmatically.
            listener?.invoke(clampedValue)
        }
    }
}
