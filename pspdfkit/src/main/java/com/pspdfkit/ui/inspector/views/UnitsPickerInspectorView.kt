/*
 * Stacks a label over a horizontally scrolling row with one choice per real-world unit, in enum
 * order. A tap stores the unit in selectedUnit before the listener is told, so the property
 * already holds the new unit inside the callback.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled row of the real-world length units. */
@SuppressLint("ViewConstructor")
class UnitsPickerInspectorView(
    context: Context,
    label: String,
    defaultValue: Scale.UnitTo,
    private val listener: UnitPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface UnitPickerListener {
        fun onUnitPicked(view: UnitsPickerInspectorView, unit: Scale.UnitTo)
    }

    var selectedUnit: Scale.UnitTo = defaultValue
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        val units = Scale.UnitTo.values().toList()
        // The default's position in that same list becomes the initial selection.
        val row = InspectorRows.choiceRow(context, units.map { it.toString() }, units.indexOf(defaultValue)) { index ->
            selectedUnit = units[index]
            listener?.onUnitPicked(this, selectedUnit)
        }
        addView(HorizontalScrollView(context).apply { addView(row) })
    }

    override fun getView(): View = this
}
