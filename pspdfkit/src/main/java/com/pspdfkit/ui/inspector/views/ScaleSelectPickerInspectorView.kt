/*
 * Shows a label over a row with one choice per measurement configuration. A tap records the chosen
 * configuration in selected and then tells the listener. The choices are the editor's
 * configurations. When there is no editor, or it has none, the single choice is the default scale,
 * or the library's default configuration when that is null too.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.views.inspector.AnnotationInspectorFactoryBase
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks one of the document's saved measurement scales (from [editor]); without saved scales,
 * the default scale is offered. The initial selection is [defaultScale].
 */
@SuppressLint("ViewConstructor")
class ScaleSelectPickerInspectorView internal constructor(
    context: Context,
    label: String,
    defaultScale: MeasurementValueConfiguration?,
    factory: AnnotationInspectorFactoryBase,
    editor: MeasurementValueConfigurationEditor?,
    private val listener: MeasurementValueConfigurationPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    var selected: MeasurementValueConfiguration? = defaultScale
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        val configurations = editor?.configurations?.takeIf { it.isNotEmpty() }
            ?: listOf(defaultScale ?: MeasurementValueConfiguration.defaultConfiguration())
        // A configuration without a name is labelled by its scale: page length and unit, a colon,
        // then real-world length and unit.
        val names = configurations.map { it.name ?: "${it.scale.valueFrom} ${it.scale.unitFrom} : ${it.scale.valueTo} ${it.scale.unitTo}" }
        // indexOfFirst gives -1 when defaultScale is not among the choices, for example when it is
        // null and the list came from the editor; the row then receives -1 as its initial
        // selection.
        addView(
            InspectorRows.choiceRow(context, names, configurations.indexOfFirst { it == defaultScale }) { index ->
                selected = configurations[index]
                listener?.onMeasurementValueConfigurationPicked(selected)
            }
        )
    }

    override fun getView(): View = this
}
