package com.pspdfkit.annotations.measurements

/**
 * A named scale and precision for measurement tools. Two configurations, or a configuration and
 * any [ScaleAndPrecision], are equal when their scale and precision are.
 */
class MeasurementValueConfiguration @JvmOverloads constructor(
    val name: String? = null,
    override val scale: Scale,
    override val precision: MeasurementPrecision,
    val id: String? = null
) : ScaleAndPrecision {

    override fun equals(other: Any?): Boolean =
        other is ScaleAndPrecision && scale == other.scale && precision == other.precision

    override fun hashCode(): Int = 31 * scale.hashCode() + precision.hashCode()

    override fun toString(): String = "MeasurementValueConfiguration(name=$name, scale=$scale, precision=$precision)"

    companion object {
        /** 1 inch on the page is 1 inch, shown with two decimals. */
        @JvmStatic
        fun defaultConfiguration(): MeasurementValueConfiguration =
            MeasurementValueConfiguration(
                scale = Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.IN),
                precision = MeasurementPrecision.TWO_DP
            )
    }
}
