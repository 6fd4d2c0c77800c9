/*
 * Puts the label, stretched by weight, beside a switch whose own text shows the on text or the off
 * text for its state. The change listener updates that text first and then tells the listener, so
 * the text already matches inside the callback. The default state and its text are set before the
 * listener is attached, so they are not reported.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled on/off toggle. The state text shows [onText] or [offText] next to the toggle.
 */
@SuppressLint("ViewConstructor")
class TogglePickerInspectorView(
    context: Context,
    label: String,
    private val onText: String,
    private val offText: String,
    defaultSelected: Boolean,
    private val listener: TogglePickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface TogglePickerListener {
        fun onSelectionChanged(view: TogglePickerInspectorView, selected: Boolean)
    }

    private val toggle = SwitchCompat(context)

    init {
        orientation = HORIZONTAL
        addView(InspectorRows.label(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        toggle.isChecked = defaultSelected
        toggle.text = if (defaultSelected) onText else offText
        toggle.setOnCheckedChangeListener { _, checked ->
            toggle.text = if (checked) onText else offText
            listener?.onSelectionChanged(this, checked)
        }
        addView(toggle)
    }

    override fun getView(): View = this
}
