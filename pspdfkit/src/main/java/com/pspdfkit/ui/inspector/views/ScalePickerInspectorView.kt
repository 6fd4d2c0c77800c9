/*
 * Builds a vertical form of four inputs for a measurement scale: the page length field, the page
 * unit row, the real-world length field and the real-world unit row. Each input builds a new Scale
 * from the current scale with only its own part replaced, and passes it to update. This keeps the
 * property scale as the one shared state. update drops any scale with a length of zero or less,
 * and any scale equal to the current one, so the listener hears only valid changes. Only the
 * real-world unit row is put in a horizontal scroll view.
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
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Edits a measurement scale: a length on the page with its unit, and the real-world length it
 * stands for with its unit. Every valid change (both lengths above zero) is reported.
 */
@SuppressLint("ViewConstructor")
class ScalePickerInspectorView(
    context: Context,
    label: String,
    defaultScale: Scale,
    private val listener: ScalePickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface ScalePickerListener {
        fun onScalePicked(view: ScalePickerInspectorView, scale: Scale)
    }

    var scale: Scale = defaultScale
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        // The lambda reads scale at edit time, not defaultScale, so edits already made to the
        // other parts are kept.
        addView(numberField(defaultScale.valueFrom) { update(Scale(it, scale.unitFrom, scale.valueTo, scale.unitTo)) })
        val fromUnits = Scale.UnitFrom.values().toList()
        addView(InspectorRows.choiceRow(context, fromUnits.map { it.toString() }, fromUnits.indexOf(defaultScale.unitFrom)) {
            update(Scale(scale.valueFrom, fromUnits[it], scale.valueTo, scale.unitTo))
        })
        addView(numberField(defaultScale.valueTo) { update(Scale(scale.valueFrom, scale.unitFrom, it, scale.unitTo)) })
        val toUnits = Scale.UnitTo.values().toList()
        val toRow = InspectorRows.choiceRow(context, toUnits.map { it.toString() }, toUnits.indexOf(defaultScale.unitTo)) {
            update(Scale(scale.valueFrom, scale.unitFrom, scale.valueTo, toUnits[it]))
        }
        addView(HorizontalScrollView(context).apply { addView(toRow) })
    }

    private fun update(newScale: Scale) {
        // Example: typing 0 into the page length field builds Scale(0, ...), which is dropped
        // here, so the stored scale keeps its previous page length.
        if (newScale.valueFrom <= 0f || newScale.valueTo <= 0f || newScale == scale) return
        scale = newScale
        listener?.onScalePicked(this, newScale)
    }

    private fun numberField(value: Float, onValue: (Float) -> Unit): EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // The text is set before the watcher is attached, so the initial value does not call
        // update.
        setText(value.toString())
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that does not parse, such as an empty field or a lone decimal point, is
                // ignored, and the scale keeps its last value.
                s?.toString()?.toFloatOrNull()?.let(onValue)
            }
        })
    }

    override fun getView(): View = this
}
