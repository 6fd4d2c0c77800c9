package com.pspdfkit.internal.model

import com.pspdfkit.document.providers.WritableDataProvider

/**
 * Incremental saving needs the flag, exactly one source, and that source being a file or a
 * writable provider that supports appending.
 */
private class CanSaveIncrementallyCheck(private val canSave: Boolean, private val document: InternalPdfDocument) : () -> Boolean {
    override fun invoke(): Boolean {
        // Because && binds tighter than ||, the appending check applies only to the provider
        // branch. A file source qualifies without it.
        return canSave && document.documentSources.size == 1 && (document.documentSources[0].isFileSource || document.documentSources[0].dataProvider is WritableDataProvider
            && (document.documentSources[0].dataProvider as WritableDataProvider).supportsAppending())
    }
}
