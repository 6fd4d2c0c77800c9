/*
 * Models measurement value configuration changes as a sealed hierarchy, so executors can switch
 * over Add, Delete and Modify exhaustively without an else branch. The base configuration field
 * holds the added, deleted or original value. Only Modify carries a second, modified
 * configuration.
 */
package com.pspdfkit.internal.undo.measurementvalueconfiguration

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.undo.Edit

/**
 * Edit representing changes to measurement value configurations.
 *
 */
internal sealed class MeasurementValueConfigurationEdit(
    val configuration: MeasurementValueConfiguration
) : Edit {
    class Add(addedConfiguration: MeasurementValueConfiguration) :
        MeasurementValueConfigurationEdit(addedConfiguration)

    class Delete(deletedConfiguration: MeasurementValueConfiguration) :
        MeasurementValueConfigurationEdit(deletedConfiguration)

    class Modify(
        originalConfiguration: MeasurementValueConfiguration,
        val modifiedConfiguration: MeasurementValueConfiguration
    ) : MeasurementValueConfigurationEdit(originalConfiguration)
}
