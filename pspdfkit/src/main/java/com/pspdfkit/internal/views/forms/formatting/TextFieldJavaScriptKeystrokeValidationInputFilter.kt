package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * An [InputFilter] used for filtering input in [TextFormElement]s which
 * have a special content formatting from JavaScript.
 */
internal class TextFieldJavaScriptKeystrokeValidationInputFilter(private val formElement: TextFormElement) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val changedText = source.subSequence(start, end).toString()
        val oldContent = dest.toString()
        // The change is passed separately with a Range of start and length. For example, dstart 2
        // and dend 5 give Range(2, 3).
        val newValue = formElement.executeKeystrokeEvent(
            oldContent, // The form element shouldn't include the range currently being modified in its content when running the keystroke JS action.
            changedText,
            Range(dstart, dend - dstart),
            false).component1()

        // The script _may_ have returned a value, use this as the result.
        if (newValue != null) {
            // The script's value is compared with the text this edit would produce.
            if (newValue == dest.replaceRange(dstart, dend, changedText).toString()) {
                // Unchanged, return null for a faster path through the input filter code.
                return null
            } else {
                // Applying the script's value here means the original range returned below cancels
                // the keystroke.
                formElement.setText(newValue)
            }
        }

        // Otherwise replace whatever keystroke the user tried to enter with the original text.
        return dest.subSequence(dstart, dend)
    }

}
