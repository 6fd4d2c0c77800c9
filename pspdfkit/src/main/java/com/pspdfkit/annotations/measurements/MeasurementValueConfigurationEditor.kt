/*
 * Exposes the saved measurement configurations as a read-only list and changes it by adding,
 * removing or replacing one entry. Each change reports success as a boolean and can record an undo
 * step; remove and modify can also skip listener notification.
 */
package com.pspdfkit.annotations.measurements

/** Edits the list of saved measurement value configurations. */
interface MeasurementValueConfigurationEditor {
    val configurations: List<MeasurementValueConfiguration>

    fun add(configuration: MeasurementValueConfiguration, addToUndo: Boolean): Boolean

    fun remove(configuration: MeasurementValueConfiguration, addToUndo: Boolean, notifyListeners: Boolean): Boolean

    fun modify(
        from: MeasurementValueConfiguration,
        to: MeasurementValueConfiguration,
        addToUndo: Boolean,
        notifyListeners: Boolean
    ): Boolean
}
