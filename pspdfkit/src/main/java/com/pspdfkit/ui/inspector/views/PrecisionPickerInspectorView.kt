/*
 * Shows a label above a row of precision choices, each shown as a sample number. The offered
 * precisions depend on the unit: precisionsFor always returns the decimal ones and appends inch
 * fractions for inches and feet. A tap stores the precision at that index and reports it.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled row of measurement precisions. Decimal precisions are always offered; inch
 * fractions only when lengths are shown in inches or feet.
 */
@SuppressLint("ViewConstructor")
class PrecisionPickerInspectorView(
    context: Context,
    label: String,
    defaultPrecision: MeasurementPrecision,
    unitTo: Scale.UnitTo,
    private val listener: PrecisionPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface PrecisionPickerListener {
        fun onPrecisionPicked(view: PrecisionPickerInspectorView, precision: MeasurementPrecision)
    }

    var selectedPrecision: MeasurementPrecision = defaultPrecision
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        // The list is fixed for the unit passed in; a later unit change needs a new view.
        val precisions = precisionsFor(unitTo)
        addView(
            InspectorRows.choiceRow(context, precisions.map { sample(it) }, precisions.indexOf(defaultPrecision)) { index ->
                selectedPrecision = precisions[index]
                listener?.onPrecisionPicked(this, selectedPrecision)
            }
        )
    }

    override fun getView(): View = this

    internal companion object {
        fun precisionsFor(unitTo: Scale.UnitTo): List<MeasurementPrecision> {
            val decimal = listOf(
                MeasurementPrecision.WHOLE, MeasurementPrecision.ONE_DP, MeasurementPrecision.TWO_DP,
                MeasurementPrecision.THREE_DP, MeasurementPrecision.FOUR_DP
            )
            // Only IN and FT add the fractions, giving nine choices; every other unit gives the
            // five decimal ones.
            return if (unitTo == Scale.UnitTo.IN || unitTo == Scale.UnitTo.FT) {
                decimal + listOf(
                    MeasurementPrecision.HALVES_INCH, MeasurementPrecision.QUARTERS_INCH,
                    MeasurementPrecision.EIGHTHS_INCH, MeasurementPrecision.SIXTEENTHS_INCH
                )
            } else {
                decimal
            }
        }

        fun sample(precision: MeasurementPrecision): String = when (precision) {
            // WHOLE_INCH has a sample but is never among the choices precisionsFor returns.
            MeasurementPrecision.WHOLE, MeasurementPrecision.WHOLE_INCH -> "1"
            MeasurementPrecision.ONE_DP -> "0.1"
            MeasurementPrecision.TWO_DP -> "0.01"
            MeasurementPrecision.THREE_DP -> "0.001"
            MeasurementPrecision.FOUR_DP -> "0.0001"
            MeasurementPrecision.HALVES_INCH -> "1/2"
            MeasurementPrecision.QUARTERS_INCH -> "1/4"
            MeasurementPrecision.EIGHTHS_INCH -> "1/8"
            MeasurementPrecision.SIXTEENTHS_INCH -> "1/16"
        }
    }
}
