/*
 * Maps each VerticalTextAlignment value to a vertical Gravity flag; JvmName sets the class name
 * Java callers use.
 */
@file:JvmName("BaseEditTextViewExtensions")

package com.pspdfkit.internal.utilities

import android.view.Gravity
import com.pspdfkit.annotations.VerticalTextAlignment

/** Converts the [VerticalTextAlignment] to the corresponding [Gravity] flag. */
internal fun convertTextVerticalAlignmentToGravity(verticalTextAlignment: VerticalTextAlignment): Int {
    // As an expression over an enum, this when must cover every value to compile.
    return when (verticalTextAlignment) {
        VerticalTextAlignment.TOP -> Gravity.TOP
        // CENTER_VERTICAL rather than Gravity.CENTER, so no horizontal gravity bits are set.
        VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
        VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
    }
}
