package com.pspdfkit.ui.inspector.views

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration

/** Told which measurement scale and precision was picked; null when none is. */
fun interface MeasurementValueConfigurationPickerListener {
    fun onMeasurementValueConfigurationPicked(configuration: MeasurementValueConfiguration?)
}
