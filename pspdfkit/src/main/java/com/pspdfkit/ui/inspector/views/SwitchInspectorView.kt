/*
 * Lays out the label, stretched by weight to fill the row, with a switch at its end, and passes
 * every change of the switch to the listener along with this view. The default state is set before
 * the change listener is attached, so it is not reported.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled switch. */
@SuppressLint("ViewConstructor")
class SwitchInspectorView(
    context: Context,
    label: String,
    defaultValue: Boolean,
    private val listener: SwitchListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface SwitchListener {
        fun onSwitchChanged(view: SwitchInspectorView, checked: Boolean)
    }

    private val switch = SwitchCompat(context)

    init {
        orientation = HORIZONTAL
        addView(InspectorRows.label(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        switch.isChecked = defaultValue
        switch.setOnCheckedChangeListener { _, checked -> listener?.onSwitchChanged(this, checked) }
        addView(switch)
    }

    override fun getView(): View = this
}
