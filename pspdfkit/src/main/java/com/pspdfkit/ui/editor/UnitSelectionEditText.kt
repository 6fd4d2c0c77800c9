package com.pspdfkit.ui.editor

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.math.MathUtils

/**
 * A number field that shows its value with a unit (through a format such as `%d pt`). While it is
 * edited it holds the bare number; when editing ends the number is clamped to the allowed range,
 * reported and shown with the unit again.
 */
class UnitSelectionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var unitFormat = "%d"
    private var minimumValue = 0
    private var maximumValue = 0
    private var value = 0
    private var listener: ((TextView, Int) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        imeOptions = EditorInfo.IME_ACTION_DONE
        setSelectAllOnFocus(true)
        setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) setText(value.toString()) else applyEditedValue()
        }
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus()
                true
            } else {
                false
            }
        }
    }

    /**
     * Sets the unit format (with one integer placeholder), the value and its range, and the
     * listener told about values the user typed.
     */
    fun setUnitLabel(unitFormat: String, currentValue: Int, minimumValue: Int, maximumValue: Int, listener: (TextView, Int) -> Unit) {
        this.unitFormat = unitFormat
        this.minimumValue = minimumValue
        this.maximumValue = maximumValue
        this.listener = listener
        setTextToFormat(currentValue)
    }

    /** Shows [value] with the unit. */
    fun setTextToFormat(value: Int) {
        this.value = value
        setText(String.format(unitFormat, value))
    }

    /** Ends editing when the value was changed elsewhere (the typed text is then out of date). */
    fun focusCheck() {
        if (hasFocus()) clearFocus()
    }

    private fun applyEditedValue() {
        val typed = text?.toString()?.filter { it.isDigit() || it == '-' }?.toIntOrNull()
        if (typed == null) {
            setTextToFormat(value)
            return
        }
        val clamped = MathUtils.clamp(typed, minimumValue, maximumValue)
        setTextToFormat(clamped)
        listener?.invoke(this, clamped)
    }
}
