/*
 * Builds a vertical form for calibrating a scale: a label, a decimal number field and a
 * horizontally scrolling row of real-world units. The field's text watcher and the unit row both
 * write into the shared state, value and unit, and then call report. report passes the pair to the
 * listener only while the value is above zero. The unit starts at the default unit and the value
 * at zero, so nothing is reported until a positive length is typed.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Calibrates a scale from a drawn line: the user enters the real-world length of [annotation]
 * and its unit. Every length above zero is reported with the chosen unit.
 */
@SuppressLint("ViewConstructor")
class ScaleCalibrationPickerInspectorView(
    val annotation: LineAnnotation,
    context: Context,
    label: String,
    defaultUnit: Scale.UnitTo,
    focusScaleValue: Boolean,
    private val listener: CalibrationPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface CalibrationPickerListener {
        fun onCalibrationPicked(view: ScaleCalibrationPickerInspectorView, value: Float, unit: Scale.UnitTo)
    }

    private val valueField = EditText(context)
    private var value = 0f

    var unit: Scale.UnitTo = defaultUnit
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        valueField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        valueField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that does not parse as a float, such as an empty field, counts as zero, so
                // clearing the field stops the reports.
                value = s?.toString()?.toFloatOrNull() ?: 0f
                report()
            }
        })
        addView(valueField)
        val units = Scale.UnitTo.values().toList()
        // The row's initial selection is the default unit's position in the enum order, and the
        // same list maps a tapped index back to a unit.
        val row = InspectorRows.choiceRow(context, units.map { it.toString() }, units.indexOf(defaultUnit)) {
            unit = units[it]
            report()
        }
        addView(HorizontalScrollView(context).apply { addView(row) })
        if (focusScaleValue) valueField.requestFocus()
    }

    private fun report() {
        // A unit picked before any length is entered is stored but not reported; it goes out with
        // the next positive value.
        if (value > 0f) listener?.onCalibrationPicked(this, value, unit)
    }

    override fun getView(): View = this
}
