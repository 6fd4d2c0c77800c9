/*
 * A formatted measurement label paired with its numeric value.
 */
package com.pspdfkit.internal.utilities.measurements

data class MeasurementLabelValue(
    val label: String,
    val value: Float
)
