package com.pspdfkit.internal.document.reflow

/**
 * Interface definition for the reflow progress and cancellation callbacks.
 */
interface ReflowProcessorListener {
    /**
     * Called with the current page and the total page count while reflow runs.
     */
    fun progress(currentPage: Int, totalPages: Int)

    /**
     * Polled during reflow; returning true asks the process to stop.
     */
    fun isCanceled(): Boolean
}
