package com.pspdfkit.annotations.measurements

/** A second unit (with its own precision) that measurement labels show in brackets. */
data class SecondaryMeasurementUnit(val precision: MeasurementPrecision, val unit: Scale.UnitTo)
