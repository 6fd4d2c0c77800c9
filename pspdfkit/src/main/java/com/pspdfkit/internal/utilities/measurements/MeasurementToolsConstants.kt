/*
 * Shared settings for measurement tools: the annotation types that can be measured, the magnifier
 * zoom, and the format and lower bound for scale values.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet
import kotlin.jvm.JvmStatic

internal object MeasurementToolsConstants {
    val measurementAnnotationTypes =
        EnumSet.of(
            AnnotationType.LINE,
            AnnotationType.POLYLINE,
            AnnotationType.POLYGON,
            AnnotationType.CIRCLE,
            AnnotationType.SQUARE
        )

    /**
     * Zoom factor used by the magnifier.
     */
    internal const val magnifierZoomAmount = 2.0f

    internal const val scaleUiDecimalPlaces = 5
    internal const val scaleUiMaxDigits = 50

    /**
     * This allows up to five decimals, rounded HALF_UP, with no trailing zeros. For example, 2f
     * gives "2" and 0.5f gives ".5", since # forces no leading zero.
     */
    private val scaleUiFormatter : DecimalFormat = DecimalFormat("#." + "#".repeat(scaleUiDecimalPlaces)).apply {
        roundingMode = RoundingMode.HALF_UP
    }

    @JvmStatic
    fun formatScaleUiTextField(value: Float): String {
        return scaleUiFormatter.format(value)
    }

    /**
     * This equals 10^-5, the smallest nonzero step at scaleUiDecimalPlaces decimals.
     */
    internal const val minimumScaleValue: Float = 0.00001f
}
