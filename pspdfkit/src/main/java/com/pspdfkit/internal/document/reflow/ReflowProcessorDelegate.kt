package com.pspdfkit.internal.document.reflow

import androidx.annotation.Keep
import com.pspdfkit.internal.jni.NativeReflowProcessorDelegate

/**
 * Dispatches the progress events and checks for cancellations during reflow processes.
 */
class ReflowProcessorDelegate(
    private val listener: ReflowProcessorListener?
) : NativeReflowProcessorDelegate() {

    @Keep
    override fun progress(currentPage: Int, totalPages: Int) {
        // Progress is forwarded only when a listener exists; otherwise it is ignored.
        listener?.progress(currentPage, totalPages)
    }

    /**
     * Without a listener, the process is never reported as canceled.
     */
    @Keep
    override fun isCanceled(): Boolean = listener?.isCanceled() ?: false
}
