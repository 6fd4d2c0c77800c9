package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit

/**
 * What a measurement shape or annotation measures ([mode]) and how its value is shown: the page
 * [scale], the [precision], and an optional [secondaryUnit] shown in brackets.
 */
data class MeasurementProperties(
    val scale: Scale,
    val precision: MeasurementPrecision,
    val mode: MeasurementMode,
    val secondaryUnit: SecondaryMeasurementUnit?
)
