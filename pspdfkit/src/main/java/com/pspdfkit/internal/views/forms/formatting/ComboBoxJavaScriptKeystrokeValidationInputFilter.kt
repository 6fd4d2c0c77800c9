package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * An [InputFilter] used for filtering input in [ComboBoxFormElement]s which
 * have a special content formatting from JavaScript.
 */
internal class ComboBoxJavaScriptKeystrokeValidationInputFilter(private val formElement: ComboBoxFormElement) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val changedText = source.subSequence(start, end).toString()
        val oldContent = dest.toString()
        // The script validates the whole value, so build the full text this edit would produce.
        val newContent = oldContent.replaceRange(dstart, dend, changedText).toString()
        val newValue = formElement.executeKeystrokeEvent(newContent).component1()

        // The script _may_ have returned a value, use this as the result.
        if (newValue != null) {
            if (newValue == newContent) {
                // Unchanged, return null for a faster path through the input filter code.
                return null
            } else {
                // The script's value is applied to the element directly; the keystroke itself is
                // then cancelled by returning the replaced range.
                formElement.setCustomText(newValue)
            }
        }

        // Otherwise replace whatever keystroke the user tried to enter with the original text.
        return dest.subSequence(dstart, dend)
    }

}
