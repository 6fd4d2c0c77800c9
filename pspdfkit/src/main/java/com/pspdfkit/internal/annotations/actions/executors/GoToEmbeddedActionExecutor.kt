/*
 * Opens a PDF that is embedded in the fragment's current document. The file is looked up by name
 * asynchronously and extracted to a shareable URI on a high-priority IO thread. Back on the main
 * thread, that URI becomes the fragment's new source and the action's page is selected.
 * executeAction only starts this chain and returns before any of it completes.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.text.TextUtils

import androidx.annotation.IntRange

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.ui.PdfFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

internal class GoToEmbeddedActionExecutor(private val fragment: PdfFragment) : ActionExecutor<GoToEmbeddedAction> {

    override fun executeAction(action: GoToEmbeddedAction, actionSender: ActionSender?): Boolean {
        // A null or empty path, or no loaded document, returns false without starting a lookup.
        if (TextUtils.isEmpty(action.pdfPath) || fragment.document == null) return false

        fragment.document!!.embeddedFilesProvider
            .getEmbeddedFileWithFileNameAsync(action.pdfPath!!, true)
            .subscribe({ embeddedFile ->
                openEmbeddedFile(embeddedFile, action.pageIndex)
            }, { })

        // True means only that the lookup was started, not that the file was found or opened.
        return true
    }

    /**
     * pageIndex comes straight from the action and is not checked here against the embedded
     * document's page count.
     */
    private fun openEmbeddedFile(fileToOpen: EmbeddedFile, @IntRange(from = 0) pageIndex: Int) {
        // Process embedded file for sharing, extract it to a file and open it as a new file.
        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(fragment.requireContext(), fileToOpen)
            .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                fragment.setCustomPdfSource(
                    DocumentSource(ContentResolverDataProvider(uri))
                )
                // Runs on the main thread, after the fragment's source has been replaced.
                fragment.pageIndex = pageIndex
            }, { })
    }
}
