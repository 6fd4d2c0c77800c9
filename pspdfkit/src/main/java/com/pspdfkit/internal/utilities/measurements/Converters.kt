/*
 * Converts a length, or an area when asked, between the units of Scale.UnitTo by going through
 * meters. One table scales the value into meters and the other scales it out to the target unit.
 * Lengths use each factor once and areas use it twice.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.Scale

object Converters {

    private const val MM_TO_M     = 0.001f
    private const val M_TO_MM     = 1000.0f
    private const val M_TO_CM     = 100.0f
    private const val YD_TO_M     = 0.9144027f
    private const val M_TO_YD     = 1.09361f
    private const val FT_TO_M     = 0.3048f
    private const val M_TO_FT     = 3.28084f
    private const val MI_TO_M     = 1609.344f
    private const val M_TO_MI     = 0.0006213712f
    private const val CM_TO_M     = 0.01f
    private const val KM_TO_M     = 1000.0f
    private const val M_TO_KM     = 0.001f
    private const val M_TO_IN     = 39.3701f
    private const val IN_TO_M     = 0.025400002f
    private const val IN_TO_MM    = 25.4f

    private val toMeters = mapOf(
        Scale.UnitTo.IN  to IN_TO_M,
        Scale.UnitTo.FT  to FT_TO_M,
        Scale.UnitTo.YD  to YD_TO_M,
        Scale.UnitTo.MI  to MI_TO_M,
        Scale.UnitTo.MM  to MM_TO_M,
        Scale.UnitTo.CM  to CM_TO_M,
        Scale.UnitTo.M   to 1.0f,
        Scale.UnitTo.KM  to KM_TO_M
    )

    private val fromMeters = mapOf(
        Scale.UnitTo.IN  to M_TO_IN,
        Scale.UnitTo.FT  to M_TO_FT,
        Scale.UnitTo.YD  to M_TO_YD,
        Scale.UnitTo.MI  to M_TO_MI,
        Scale.UnitTo.MM  to M_TO_MM,
        Scale.UnitTo.CM  to M_TO_CM,
        Scale.UnitTo.M   to 1.0f,
        Scale.UnitTo.KM  to M_TO_KM
    )

    /**
     * Same-unit calls return the input untouched. Otherwise both units must be in the tables, or
     * an IllegalArgumentException is thrown. Example: 2 ft to in gives 2 × 0.3048 × 39.3701 ≈
     * 24.0.
     */
    fun convertUnit(
        from: Scale.UnitTo,
        to: Scale.UnitTo,
        value: Float,
        isArea: Boolean
    ): Float {
        if (from == to) return value
        val mFromUnit = toMeters[from] ?: throw IllegalArgumentException("Unrecognised unit $from")
        val uToUnit = fromMeters[to] ?: throw IllegalArgumentException("Unrecognised unit $to")

        var converted = value * mFromUnit
        // Areas are squared units, so each factor is applied a second time. For example, 1 ft² to
        // m² is 1 × 0.3048 × 0.3048 ≈ 0.0929.
        if (isArea) converted *= mFromUnit
        if (isArea) converted *= uToUnit
        converted *= uToUnit

        return converted
    }
}
