package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener

/** This class is a generic store for edits. When recording has started, all edits are accumulated,
 * and upon recording having ended, the [OnEditRecordedListener.onEditRecorded] will be called with the created
 * Edit. When only one edit has been recorded, that edit will be returned as is, otherwise it will
 * be returned as a [CompoundEdit].
 */
internal open class EditRecorder<T : Edit>(private val onEditRecordedListener: OnEditRecordedListener) {
    /**
     * Edits passed to addEditToCurrentRecordingSession while this is false are dropped, not
     * queued.
     */
    private var isRecording: Boolean = false
    protected var edits: MutableList<T> = ArrayList()

    /**
     * Call this if you wish to start recording changes.
     */
    open fun startRecording() {
        isRecording = true
    }

    /**
     * Adds the provided [Edit] to the current recording session. Has no effect unless
     * called after [startRecording].
     */
    fun addEditToCurrentRecordingSession(edit: T) {
        if (isRecording) {
            edits.add(edit)
        }
    }

    /**
     * Call this if you wish to stop recording changes. Any recorded changes will be processed
     * [processEditsBeforeNotifyingListener] and then the result of that processing will
     * be passed to the [OnEditRecordedListener.onEditRecorded] callback. If there were no edits recorded, the
     * callback won't be invoked.
     */
    open fun stopRecording() {
        isRecording = false
        // Stopping with nothing recorded never notifies the listener, so no empty edit reaches the
        // undo history.
        if (edits.isEmpty()) {
            return
        }
        // Runs before the size check, so a subclass that removes or merges edits decides whether
        // the result is single or compound.
        processEditsBeforeNotifyingListener()
        // A single edit is passed through unwrapped; two or more are wrapped so the listener
        // receives one undoable unit.
        val edit = if (edits.size == 1) {
            edits.first()
        } else {
            CompoundEdit(edits)
        }
        onEditRecordedListener.onEditRecorded(edit)
        // Reset the list of edits for potential next calls to [startRecording].
        edits = ArrayList()
    }

    /**
     * This method gives a subclass a chance to alter the recorded [edits] before passing it to
     * [onEditRecordedListener]. This is an optional method.
     *
     * The base implementation does nothing.
     */
    protected open fun processEditsBeforeNotifyingListener() {
        // No-op.
    }
}
