package com.pspdfkit.internal.utilities

import android.text.InputFilter
import android.text.Spanned

/**
 * An [InputFilter] used for limiting the number of decimal digits and minimum and maximum number in an [EditText].
 *
 * @param decimalDigits A number of decimal digits to allow.
 * @param minimumValue The minimum number value that is allowed.
 * @param maximumValue The maximum number value that is allowed.
 */
internal class DecimalDigitsInputFilter(
    private val decimalDigits: Int,
    private val minimumValue: Float = -Float.MAX_VALUE,
    private val maximumValue: Float = Float.MAX_VALUE,
) : InputFilter {

    private fun isInRange(input: Float): Boolean {
        // Both bounds are inclusive. The default minimum is -Float.MAX_VALUE, the lowest finite
        // float, so by default zero and negative values pass.
        return input <= maximumValue && minimumValue <= input
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        // Replacing the whole text, such as clearing it, is always accepted so the field can be
        // emptied.
        if (dend - dstart == dest.length) {
            return null
        }

        // Either a dot or a comma counts as the separator, so only one of them may appear.
        val decimalOrCommaPosition = dest.indexOfFirst { it == '.' || it == ',' }
        var allowDecimalOrComma = true
        if (decimalOrCommaPosition >= 0) {
            // A comma or a dot is already present and can't be added again.
            if (source == "." || source == ",") allowDecimalOrComma = false
            else if (dend <= decimalOrCommaPosition) allowDecimalOrComma = true
            else if (dest.length - decimalOrCommaPosition > decimalDigits) allowDecimalOrComma = false
        }

        // The range is only checked for allowed input that is not a lone separator.
        val allowedInRange = if (allowDecimalOrComma && source != "." && source != ",") {
            try {
                // The value checked is the text as it would read after the edit; "" rejects the
                // change and null keeps it.
                val value = (dest.subSequence(0, dstart).toString() +
                    source +
                    dest.subSequence(dend, dest.length).toString()).replace(',', '.').toFloat()
                isInRange(value)
            } catch (nfe: NumberFormatException) {
                // Text that cannot be parsed as a float, such as "-", is rejected.
                false
            }
        } else {
            true
        }

        return if (!allowDecimalOrComma || !allowedInRange) {
            ""
        } else {
            null
        }
    }
}
