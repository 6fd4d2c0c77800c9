/*
 * Undoes and redoes measurement value configuration changes by replaying them through the
 * fragment's configuration editor. Undo applies the inverse of each edit kind, and redo applies it
 * again. When the fragment has no editor, canUndo and canRedo report false, and the helper calls
 * do nothing through the safe call.
 */
package com.pspdfkit.internal.undo.measurementvalueconfiguration

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.ui.PdfFragment

/**
 * Undo executor for the recording and replaying of [MeasurementValueConfigurationEdit]
 */
internal class MeasurementValueConfigurationUndoExecutor(
    private val fragment: PdfFragment
) : BaseUndoExecutor<MeasurementValueConfigurationEdit>(MeasurementValueConfigurationEdit::class.java, null) {

    /**
     * Add is undone by removing, and Delete by adding back. Modify runs backwards, from
     * modifiedConfiguration to the original held in configuration.
     */
    override fun performUndo(edit: MeasurementValueConfigurationEdit) {
        when (edit) {
            is MeasurementValueConfigurationEdit.Add -> deleteConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Delete -> addConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(from = edit.modifiedConfiguration, to = edit.configuration)
        }
    }

    /**
     * Redo replays each edit forward. Modify goes from the original in configuration to
     * modifiedConfiguration.
     */
    override fun performRedo(edit: MeasurementValueConfigurationEdit) {
        when (edit) {
            is MeasurementValueConfigurationEdit.Add -> addConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Delete -> deleteConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(from = edit.configuration, to = edit.modifiedConfiguration)
        }
    }

    private fun deleteConfiguration(configuration: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.remove(configuration, false, false)
    }

    private fun addConfiguration(configuration: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.add(configuration, false)
    }

    private fun modifyConfiguration(from: MeasurementValueConfiguration, to: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.modify(from, to, false, false)
    }

    /**
     * This is a getter, so it reads the nullable editor on every call instead of caching one
     * answer.
     */
    private val hasEditor get() = fragment.measurementValueConfigurationEditor != null

    override fun canUndo(edit: MeasurementValueConfigurationEdit) = hasEditor

    override fun canRedo(edit: MeasurementValueConfigurationEdit) = hasEditor

    /**
     * Accepts every subclass, such as Add, Delete and Modify, because the executor is registered
     * for the sealed base class.
     */
    override fun <T : MeasurementValueConfigurationEdit> canHandleDerivedEditClass(derived: Class<T>): Boolean = true
}
