/*
 * Reads the measurement value popup's background color from the measurement tools style. It falls
 * back to a packaged color resource.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

class MeasurementToolsThemeConfiguration(val context: Context) {
    /**
     * This array is kept as a field and is recycled once its values are read.
     */
    private val attrs: TypedArray
    @ColorInt
    val measurementValuePopupBackgroundColor: Int

    init {
        this.attrs = context.theme.obtainStyledAttributes(null, R.styleable.pspdf__MeasurementTool, R.attr.pspdf__measurementToolsStyle, R.style.PSPDFKit_MeasurementTools)
        // The fallback resource color is resolved before the lookup, even when the style sets the
        // attribute.
        this.measurementValuePopupBackgroundColor = this.attrs.getColor(R.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__measurement_popup_value_background))
        // After this point the field holds a recycled array and must not be read again.
        this.attrs.recycle()
    }
}
