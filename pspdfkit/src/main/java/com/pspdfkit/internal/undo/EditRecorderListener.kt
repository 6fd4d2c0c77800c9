package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener

/**
 * This class is a default implementation of [EditRecorder]. When used with other editRecorders in a chain,
 * the chain will look like: FirstRecorder(chain of other editRecorders).stopRecording()
 * -> SecondRecorder(chain of other editRecorders).stopRecording() -> ....
 */
internal class EditRecorderListener(listener: OnEditRecordedListener) : EditRecorder<Edit>(listener),
    OnEditRecordedListener {
    /**
     * Edits reported by an inner recorder are collected here and only forwarded once this
     * recorder's own stopRecording runs.
     */
    override fun onEditRecorded(edit: Edit) {
        addEditToCurrentRecordingSession(edit)
    }
}
