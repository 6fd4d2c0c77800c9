/*
 * Compound view for picking a color with three sliders in HSL or RGB mode, or with a hex text
 * field plus a paste-from-clipboard button. One color is held in currentColorValue, and the
 * checked radio button decides which fields show it. User edits flow through updateColorWithFields
 * into that value and on to the listener, while changes to the color or mode flow back through
 * updateFieldsWithColor into the visible fields. The initializer inflates the layout, wires every
 * listener and then starts in HSL mode.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.views.ValueSliderView
import com.pspdfkit.internal.utilities.LocalizationUtils.getString
import com.pspdfkit.internal.utilities.StringUtils

/**
 * Custom color picker allowing the selection by RGB, HSL and HEX values.
 */
class CustomColorPickerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private val sliderContainer: View
    private val slider1: ValueSliderView
    private val slider2: ValueSliderView
    private val slider3: ValueSliderView
    private val hexContainer: View
    private val hexEditContainer: TextInputLayout
    private val hexEditText: EditText
    private val pasteHexButton: Button

    // The checked radio button id is the mode; both update methods branch on it.
    private val modeSwitcher: RadioGroup

    /** Backing value of [currentColor]; writing it directly does not refresh the fields. */
    @ColorInt
    private var currentColorValue: Int = Color.RED

    /** Get or set the current color selected by this picker. */
    @get:ColorInt
    @setparam:ColorInt
    var currentColor: Int
        get() = currentColorValue
        set(value) {
            // The fields are refreshed only on a real change, and the listener is not notified
            // from here.
            val changed = currentColorValue != value
            currentColorValue = value
            if (changed) {
                updateFieldsWithColor()
            }
        }

    /** Get or set the current color picking mode. */
    @get:IdRes
    var currentMode: Int
        get() = modeSwitcher.checkedRadioButtonId
        set(value) = modeSwitcher.check(value)

    /** Listener notified when user selects a color. */
    var listener: OnColorPickedListener? = null

    /** Interface notified about the color selected by this picker. */
    interface OnColorPickedListener {

        /**
         * Called whenever user selects a color.
         *
         * @param color selected by the user.
         */
        fun onColorPicked(@ColorInt color: Int)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__custom_color_picker, this)
        orientation = VERTICAL
        sliderContainer = findViewById(R.id.pspdf__slider_container)
        slider1 = findViewById(R.id.pspdf__custom_color_slider_1)
        // Every slider change is treated as user input, so the color is recomputed and the
        // listener is notified.
        slider1.listener = { updateColorWithFields(true) }

        slider2 = findViewById(R.id.pspdf__custom_color_slider_2)
        slider2.listener = { updateColorWithFields(true) }

        slider3 = findViewById(R.id.pspdf__custom_color_slider_3)
        slider3.listener = { updateColorWithFields(true) }

        modeSwitcher = findViewById(R.id.pspdf__custom_color_picker_switcher)
        // Each setup method also checks its own button, so setting currentMode and calling a setup
        // method directly end in the same state.
        modeSwitcher.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.pspdf__custom_color_picker_hsl -> setupForHSL()
                R.id.pspdf__custom_color_picker_rgb -> setupForRGB()
                R.id.pspdf__custom_color_picker_hex -> setupForHex()
            }
        }
        hexContainer = findViewById(R.id.pspdf__hex_container)
        hexEditContainer = findViewById(R.id.pspdf__hex_entry_container)
        hexEditText = findViewById(R.id.pspdf__hex_entry)
        // Any editor action commits the hex text; returning false leaves the action unconsumed, so
        // its default handling still runs.
        hexEditText.setOnEditorActionListener { _, _, _ ->
            updateColorWithFields(true)
            false
        }
        pasteHexButton = findViewById(R.id.pspdf__paste_hex_button)
        pasteHexButton.setOnClickListener {
            // Only plain-text or HTML clips are accepted, and only the first item's text is read;
            // any other clip does nothing.
            clipboardManager.primaryClip?.takeIf {
                it.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || it.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
            }
                ?.let { clipData ->
                    val clipText = clipData.getItemAt(0).text
                    try {
                        clipText.let { text ->
                            val adjustedText = if (text.startsWith('#')) {
                                text
                            } else {
                                "#$text"
                            }
                            Color.parseColor(adjustedText.toString())
                        }.also {
                            // The setter already refreshes the fields on change; the explicit call
                            // also refreshes them when the pasted color equals the current one,
                            // and the listener is called here because the setter never calls it.
                            currentColor = it
                            updateFieldsWithColor()
                            listener?.onColorPicked(it)
                        }
                    } catch (e: IllegalArgumentException) {
                        // Text that parseColor rejects shows a toast and leaves the color
                        // unchanged.
                        Toast.makeText(context, getString(context, R.string.pspdf__color_picker_invalid_color_value), Toast.LENGTH_SHORT).show()
                    }
                }
        }

        // Starting in HSL fills the sliders from the default red: hue 0, saturation 100, lightness
        // 50.
        setupForHSL()
    }

    private fun setupForHSL() {
        sliderContainer.visibility = VISIBLE
        hexContainer.visibility = INVISIBLE

        val hueLabel = getString(context, R.string.pspdf__color_picker_hue)
        // Hue is in degrees from 0 to 360, while saturation and lightness below are percentages
        // from 0 to 100.
        slider1.setup(hueLabel, 0, HUE_MAX, 0)

        val saturationLabel = getString(context, R.string.pspdf__color_picker_saturation)
        slider2.setup(saturationLabel, 0, PERCENT_MAX, 0)

        val lightnessLabel = getString(context, R.string.pspdf__color_picker_lightness)
        slider3.setup(lightnessLabel, 0, PERCENT_MAX, 0)

        modeSwitcher.check(R.id.pspdf__custom_color_picker_hsl)

        updateFieldsWithColor()
    }

    private fun setupForRGB() {
        sliderContainer.visibility = VISIBLE
        hexContainer.visibility = INVISIBLE

        val redLabel = getString(context, R.string.pspdf__color_red)
        slider1.setup(redLabel, 0, RGB_MAX, 0)

        val greenLabel = getString(context, R.string.pspdf__color_green)
        slider2.setup(greenLabel, 0, RGB_MAX, 0)

        val blueLabel = getString(context, R.string.pspdf__color_blue)
        slider3.setup(blueLabel, 0, RGB_MAX, 0)

        modeSwitcher.check(R.id.pspdf__custom_color_picker_rgb)

        updateFieldsWithColor()
    }

    private fun setupForHex() {
        sliderContainer.visibility = INVISIBLE
        hexContainer.visibility = VISIBLE

        modeSwitcher.check(R.id.pspdf__custom_color_picker_hex)

        updateFieldsWithColor()
    }

    private fun updateFieldsWithColor() {
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = FloatArray(3)
                // colorToHSL gives hue from 0 to 360 and saturation and lightness from 0 to 1;
                // these are scaled to percent and truncated, so 0.505 shows as 50.
                ColorUtils.colorToHSL(currentColor, hsl)

                slider1.setValue(hsl[0].toInt(), false)
                slider2.setValue((hsl[1] * 100).toInt(), false)
                slider3.setValue((hsl[2] * 100).toInt(), false)
            }

            R.id.pspdf__custom_color_picker_rgb -> {
                slider1.setValue(Color.red(currentColor), false)
                slider2.setValue(Color.green(currentColor), false)
                slider3.setValue(Color.blue(currentColor), false)
            }
            // The field holds the hex form without a '#'; updateColorWithFields prepends one when
            // parsing it back.
            R.id.pspdf__custom_color_picker_hex -> hexEditText.setText(StringUtils.colorToHexColor(currentColor, false, false))
        }
    }

    /** Updates current color based on the fields in the picker and notifies the [listener] about it, if [fromUser] is `true`. */
    private fun updateColorWithFields(fromUser: Boolean = false) {
        // Inverse of updateFieldsWithColor; it writes the backing value directly, so the setter's
        // field refresh does not overwrite what the user is dragging or typing.
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = FloatArray(3)
                hsl[0] = slider1.value.toFloat()
                // Percentages go back to fractions, e.g. 50 becomes 0.5; truncation on the way out
                // means a round trip can shift the color slightly.
                hsl[1] = slider2.value / 100.0f
                hsl[2] = slider3.value / 100.0f
                currentColorValue = ColorUtils.HSLToColor(hsl)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                // Color.rgb always yields an opaque color, so any alpha in the previous color is
                // dropped.
                currentColorValue = Color.rgb(slider1.value, slider2.value, slider3.value)
            }
            R.id.pspdf__custom_color_picker_hex -> {
                try {
                    // On success the error hint is cleared; on failure it is shown and the
                    // previous color is kept, and with fromUser the listener still receives that
                    // previous color.
                    currentColorValue = Color.parseColor("#" + hexEditText.text)
                    hexEditContainer.error = null
                } catch (e: IllegalArgumentException) {
                    hexEditContainer.error = getString(context, R.string.pspdf__color_picker_invalid_color_value)
                }
            }
        }

        // fromUser defaults to false, but every caller in this class passes true.
        if (fromUser) {
            listener?.onColorPicked(currentColor)
        }
    }

    companion object {
        /**
         * Slider maxima: hue in degrees, saturation and lightness in percent, and RGB channels in
         * 0–255.
         */
        private const val HUE_MAX = 360
        private const val PERCENT_MAX = 100
        private const val RGB_MAX = 255
    }
}
