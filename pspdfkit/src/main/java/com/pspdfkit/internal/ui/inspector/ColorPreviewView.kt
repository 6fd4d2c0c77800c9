package com.pspdfkit.internal.ui.inspector

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.StringUtils
import com.pspdfkit.internal.views.drawables.ColorPickerDrawable

/**
 * A view that shows the current and previously selected color.
 */
internal class ColorPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /** Used to swap text colors and style the preview view. */
    private var currentColorSwatch = Palette.Swatch(Color.BLACK, 1)

    /** The previous color, shown in the previous color view. */
    @ColorInt
    var previousColor: Int = Color.BLACK
        set(@ColorInt previousColor) {
            field = previousColor
            this.previousColorView.setBackgroundColor(previousColor)
        }

    @ColorInt
    var currentColor: Int = Color.BLACK
        set(@ColorInt currentColor) {
            // The animation starts from the old value, so it must run before the field is
            // overwritten below.
            if (field != currentColor) {
                animateCurrentColor(field, currentColor)
            }

            field = currentColor
            // The swatch is rebuilt so updateLabels picks a text color for the new color; the
            // population of 1 is only needed to construct it.
            currentColorSwatch = Palette.Swatch(field, 1)
            this.updateLabels()
        }

    /**
     * When this listener gets subscribed, the user can use the previous color preview view
     * to select the previous color again.
     */
    var onPreviousColorSelected: OnPreviousColorSelectedListener? = null

    private val hexTextView: TextView
    private val hslTextView: TextView
    private val rgbTextView: TextView
    private val currentColorView: View
    private val previousColorView: View
    private var currentColorAnimation: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__color_preview_view, this)
        // Color 0 is fully transparent, so this drawable serves as the backdrop behind the color
        // views.
        background = ColorPickerDrawable(context, 0, 0)
        orientation = HORIZONTAL
        hexTextView = findViewById(R.id.pspdf__hex_title)
        hslTextView = findViewById(R.id.pspdf__hsl_title)
        rgbTextView = findViewById(R.id.pspdf__rgb_title)
        currentColorView = findViewById(R.id.pspdf__current_color_view)
        previousColorView = findViewById(R.id.pspdf__previous_color_view)
        previousColorView.setOnClickListener {
            // Setting currentColor animates and updates the labels before listeners are told, so
            // they see the view already in its new state.
            this@ColorPreviewView.currentColor = previousColor
            onPreviousColorSelected?.onPreviousColorSelected(previousColor)
        }
    }

    /**
     * Animate the current color view to transition from the previous color into the current color.
     *
     * @param fromColor The previous color.
     * @param toColor The current color.
     */
    private fun animateCurrentColor(@ColorInt fromColor: Int, @ColorInt toColor: Int) {
        // Ending the running animation jumps it to its final color first, so two animators never
        // write the same background at once.
        currentColorAnimation?.end()
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        // The background follows the ARGB interpolation over 160 ms; the property value is already
        // final before it finishes.
        colorAnimator.duration = 160L
        colorAnimator.addUpdateListener {
            currentColorView.setBackgroundColor(it.animatedValue as Int)
        }
        colorAnimator.start()
        currentColorAnimation = colorAnimator
    }

    /**
     * Updates the UI labels with the current color information.
     */
    private fun updateLabels() {
        // Swap the text colors, so they are legible.
        val textColor = if (Color.alpha(currentColorSwatch.rgb) == ALPHA_MAX) currentColorSwatch.bodyTextColor else Color.BLACK

        // Update all color information title TextView's.
        hexTextView.text = StringUtils.colorToHexColor(currentColor, true, false)
        hexTextView.setTextColor(textColor)
        val hslArray = FloatArray(3)
        ColorUtils.colorToHSL(currentColor, hslArray)
        hslTextView.text = String.format(
            "%s %d %d %d",
            LocalizationUtils.getString(context, R.string.pspdf__color_picker_hsl),
            hslArray[0].toInt(),
            (hslArray[1] * PERCENT_MAX).toInt(),
            (hslArray[2] * PERCENT_MAX).toInt()
        )
        hslTextView.setTextColor(textColor)
        rgbTextView.text = String.format(
            "%s %d %d %d",
            LocalizationUtils.getString(context, R.string.pspdf__color_picker_rgb),
            Color.red(currentColor),
            Color.green(currentColor),
            Color.blue(currentColor)
        )
        rgbTextView.setTextColor(textColor)
    }

    internal interface OnPreviousColorSelectedListener {

        /**
         * Called as soon as the user taps the color preview selecting the previous color.
         *
         * @param previousColor The previously set color.
         */
        fun onPreviousColorSelected(@ColorInt previousColor: Int)
    }

    companion object {

        /** The constant alpha value. */
        private const val ALPHA_MAX = 255

        /** The percent value max. */
        private const val PERCENT_MAX = 100
    }
}
