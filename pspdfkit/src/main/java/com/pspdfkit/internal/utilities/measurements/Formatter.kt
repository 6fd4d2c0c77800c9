/*
 * Turns a measured value into display text using the precision and unit held in
 * MeasurementProperties. When a secondary unit is set, the value converted to that unit follows in
 * parentheses. Decimal precisions use shared DecimalFormat instances with half-up rounding.
 * Inch-fraction precisions go through formatFraction, which splits feet or yards into yards, feet
 * and inches and shows the leftover as a reduced fraction. Common fractions become single Unicode
 * glyphs, and area values never use fractions.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Handles formatting of measurements to their string representation.
 */
internal class Formatter {

    companion object {

        /**
         * Every format call shares these instances. The '#' patterns drop trailing zeros, and
         * HALF_UP makes 1.25 with oneDp print as 1.3.
         */
        val whole = DecimalFormat("#").apply { roundingMode = RoundingMode.HALF_UP }
        val oneDp = DecimalFormat("#.#").apply { roundingMode = RoundingMode.HALF_UP }
        val twoDp = DecimalFormat("#.##").apply { roundingMode = RoundingMode.HALF_UP }
        val threeDp = DecimalFormat("#.###").apply { roundingMode = RoundingMode.HALF_UP }
        val fourDp = DecimalFormat("#.####").apply { roundingMode = RoundingMode.HALF_UP }

        /**
         * Format a value to a [String] with the unit and precision specified in the measurement properties.
         *
         * @param properties the properties holding the unit and precision for the measurement.
         * @param value the value of what we want to format.
         *
         * @return the value formatted to a respective unit and precision.
         */
        fun format(properties: MeasurementProperties, value: Float): String {
            var formatted = format(properties, value, false)
            // The secondary text is built from the original value after converting it to the
            // secondary unit, so it appears only when a secondary unit is configured.
            if (properties.secondaryUnit != null) {
                val secondaryValue = getSecondaryValue(properties, value)
                formatted += " (${format(properties, secondaryValue, true)})"
            }
            return formatted
        }

        private fun format(properties: MeasurementProperties, value: Float, isSecondary: Boolean): String {
            // Primary text uses properties.precision. Secondary text uses the secondary unit's
            // precision, or TWO_DP if no secondary unit is set.
            return when (properties
                    .let { if (isSecondary) it.secondaryUnit?.precision ?: MeasurementPrecision.TWO_DP else it.precision }) {
                MeasurementPrecision.WHOLE -> whole.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.ONE_DP -> oneDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.TWO_DP -> twoDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.THREE_DP -> threeDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.FOUR_DP -> fourDp.format(value) + getUnit(properties, isSecondary)
                // Fraction precisions pass the finest allowed denominator. WHOLE_INCH passes 1,
                // which always gives a zero numerator and therefore no fraction.
                MeasurementPrecision.WHOLE_INCH -> getFraction(properties, value, 1, isSecondary)
                MeasurementPrecision.HALVES_INCH -> getFraction(properties, value, 2, isSecondary)
                MeasurementPrecision.QUARTERS_INCH -> getFraction(properties, value, 4, isSecondary)
                MeasurementPrecision.EIGHTHS_INCH -> getFraction(properties, value, 8, isSecondary)
                MeasurementPrecision.SIXTEENTHS_INCH -> getFraction(properties, value, 16, isSecondary)

            }
        }

        private fun getSecondaryValue(properties: MeasurementProperties, value: Float): Float {
            // Depends on secondaryUnit being non-null, which format ensures by calling this only
            // inside its null check. AREA mode makes the converter square the factors.
            return Converters.convertUnit(
                    from = properties.scale.unitTo,
                    to = properties.secondaryUnit!!.unit,
                    value,
                    isArea = (properties.mode == MeasurementMode.AREA)
            )
        }

        private fun getUnit(properties: MeasurementProperties, isSecondary: Boolean) =
                getUnitString(properties.mode, properties.let {
                    // If no secondary unit is configured, the secondary text falls back to inches.
                    if (isSecondary) it.secondaryUnit?.unit ?: Scale.UnitTo.IN else it.scale.unitTo
                })

        private fun getFraction(
                properties: MeasurementProperties,
                value: Float,
                denominator: Int,
                isSecondary: Boolean
        ) = formatFraction(
                properties.mode, properties.let {
            if (isSecondary) it.secondaryUnit?.unit ?: Scale.UnitTo.IN else it.scale.unitTo
        },
                value,
                denominator
        )

        private fun formatFraction(
                mode: MeasurementMode,
                unit: Scale.UnitTo,
                value: Float,
                denominator: Int
        ): String {
            // Areas cannot be graphically represented with fractions.
            return if (mode == MeasurementMode.AREA) {
                // Area values ignore the fraction denominator and always print with two decimal
                // places.
                twoDp.format(value) + getUnitString(mode, unit)
            } else {

                // toInt truncates toward zero and % keeps the sign, so 5.75 splits into 5 and
                // 0.75.
                val wholeNumber = value.toInt()
                var remainder = value % 1

                var feet = 0
                var yards = 0
                var unitWhole = 0
                var unitRemainder = 0f

                when (unit) {
                    // The fractional foot becomes inches. For example, 5.75 ft gives feet 5 and
                    // 0.75 × 12 = 9 inches with no remainder.
                    Scale.UnitTo.FT -> {
                        feet = wholeNumber
                        remainder *= 12
                        unitWhole = remainder.toInt()
                        unitRemainder = remainder % 1
                    }
                    // The fraction is split into feet and then inches. For example, 2.5 yd gives
                    // yards 2, then 0.5 × 3 = 1.5 for feet 1, then 0.5 × 12 = 6 inches.
                    Scale.UnitTo.YD -> {
                        yards = wholeNumber
                        remainder *= 3
                        feet = remainder.toInt()
                        remainder = remainder % 1
                        remainder *= 12
                        unitWhole = remainder.toInt()
                        unitRemainder = remainder % 1
                    }
                    else -> {
                        unitWhole = wholeNumber
                        unitRemainder = remainder
                    }
                }

                var imperialUnitString = ""
                // A zero whole count is left out, so a pure fraction prints without a leading 0.
                imperialUnitString += if (unitWhole != 0) unitWhole.toString() else ""

                val imperialFractionString = getFractionString(unitRemainder, denominator)
                if (imperialFractionString.isNotEmpty()) {
                    imperialUnitString += imperialFractionString
                }

                // Append yards and feet for feet/yards unit.
                var yardString = if (yards != 0) "$yards\u2009yd\u2009" else ""
                // The hyphen joins feet to inches only when an inch part exists, so 5.75 ft prints
                // as 5'-9" and 5 ft as 5'.
                var feetString = if (feet != 0) (if (imperialUnitString.isNotEmpty()) "$feet'-" else "$feet'") else ""
                var unitString = if (imperialUnitString.isNotEmpty()) "$imperialUnitString\"" else ""

                // This when is the returned value. FT, YD and IN use foot and inch marks, while
                // other units append the text from getUnitString.
                when (unit) {
                    Scale.UnitTo.FT -> {
                        feetString + unitString
                    }
                    Scale.UnitTo.YD -> {
                        yardString + feetString + unitString
                    }
                    Scale.UnitTo.IN -> {
                        unitString
                    }
                    else -> {
                        imperialUnitString + getUnitString(mode, unit)
                    }
                }
            }
        }

        private fun getFractionString(value: Float, denominator: Int): String {
            val remainder = value % 1
            // The numerator is truncated, not rounded. For example, 0.3 with denominator 8 gives
            // 2.4, so 2/8, which a gcd of 2 reduces to 1/4.
            val numerator = (remainder * denominator).toInt()

            var fractionString = ""
            var fNumerator: Int = numerator
            var fDenominator: Int = denominator

            if (remainder > 0) {
                val gcd = BigInteger.valueOf(numerator.toLong())
                        .gcd(BigInteger.valueOf(denominator.toLong())).toInt()

                if (gcd > 1) {
                    fDenominator /= gcd
                    fNumerator /= gcd
                }

                fractionString = if (fNumerator == fDenominator) "" else formatFraction("$fNumerator/$fDenominator")
            }

            // A remainder smaller than one step of the denominator is dropped. For example, 0.05
            // with 8 gives numerator 0 and an empty string.
            return if (numerator != 0) fractionString else ""
        }

        /**
         * Reduced fractions that have a single-character Unicode glyph. The keys must match the
         * lowest-terms text that getFractionString produces.
         */
        val fractionToFormatted = mapOf(
                "1/2" to "\u00BD",
                "1/4" to "\u00BC",
                "3/4" to "\u00BE",
                "1/8" to "\u215B",
                "3/8" to "\u215C",
                "5/8" to "\u215D",
                "7/8" to "\u215E"
        )

        private fun formatFraction(fraction: String): String {
            val formatted = fractionToFormatted[fraction] ?: fraction
            // Fractions with no glyph, such as 3/16, get a thin space in front so they stay apart
            // from the whole number before them.
            return if (formatted != fraction) formatted else "\u2009$fraction"
        }
    }


}
