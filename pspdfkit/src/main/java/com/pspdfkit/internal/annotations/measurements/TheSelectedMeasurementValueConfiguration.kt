package com.pspdfkit.internal.annotations.measurements

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration

/** The measurement value configuration currently selected for the measurement tools. */
internal object TheSelectedMeasurementValueConfiguration {
    private var selected: MeasurementValueConfiguration? = null

    @JvmStatic
    fun getSelected(): MeasurementValueConfiguration? = selected

    /** Returns whether the selection changed. */
    @JvmStatic
    fun setSelected(configuration: MeasurementValueConfiguration?): Boolean {
        if (selected == configuration && selected?.name == configuration?.name) return false
        selected = configuration
        return true
    }
}
