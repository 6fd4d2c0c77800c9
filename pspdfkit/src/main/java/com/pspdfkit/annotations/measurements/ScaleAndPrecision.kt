package com.pspdfkit.annotations.measurements

/** A measurement scale together with the precision its values are shown with. */
interface ScaleAndPrecision {
    val scale: Scale
    val precision: MeasurementPrecision
}
