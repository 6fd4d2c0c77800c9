/*
 * Holds the state of a document info screen and writes the user's edits back into a PDF document.
 * addDocument stores the document and fills the StateFlow with its items and read-only flag, which
 * the UI observes through state. Pressing the edit button either enters editing mode or, when
 * already editing, copies each item's value into the document's metadata or page binding and
 * starts an asynchronous save. Registered mode listeners can cancel either transition by returning
 * true. Save listeners are notified after any save call that does not throw, and a thrown error
 * leaves editing mode with saveFailed set.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DocumentInfoViewModel : ViewModel() {

    /**
     * Every state change goes through this flow; state below is its read-only view.
     */
    internal val mutableState = MutableStateFlow(DocumentInfoState())

    /**
     * Stays null until addDocument runs; while it is null, applyItemChanges and saveChanges return
     * without doing anything.
     */
    private var pdfDocument: InternalPdfDocument? = null

    val state = mutableState.asStateFlow()

    fun addDocument(context: Context, pdfDocument: InternalPdfDocument) {
        this.pdfDocument = pdfDocument
        mutableState.update { it.copy(isReadOnly = pdfDocument.isReadOnly, list = provideItems(context, pdfDocument)) }
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        // Applying a theme also clears any earlier save failure.
        mutableState.update { it.copy(themeConfiguration = themeConfiguration, saveFailed = false) }
    }

    fun onToggleEditModeFabPressed(context: Context) {
        if (state.value.isInEditingMode) {
            if (!viewModeListeners.isEmpty()) {
                for (listener in viewModeListeners) {
                    // The first listener that returns true stops the exit: later listeners are
                    // skipped, nothing is written, and editing mode stays on.
                    if (listener.onDocumentInfoViewEditingModeExit()) {
                        return
                    }
                }
            }

            // All items are written into the document before the save starts, so the save includes
            // every edit.
            for (group in state.value.list) {
                for (item in group.items) {
                    applyItemChanges(context, item)
                }
            }
            saveChanges()
        } else {
            if (!viewModeListeners.isEmpty()) {
                for (listener in viewModeListeners) {
                    if (listener.onDocumentInfoViewEditingModeEnter()) {
                        return
                    }
                }
            }

            // Entering editing mode clears any earlier save failure.
            mutableState.update { it.copy(isInEditingMode = true, saveFailed = false) }
        }
    }

    private val viewModeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    internal val saveStateListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    /**
     * Catches exceptions thrown inside the launched save coroutine and reports the failure through
     * the state.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.w("PSPDFKit.PdfActivity", "Couldn't save document.", throwable)
        mutableState.update { it.copy(isInEditingMode = false, saveFailed = true) }
    }

    private fun saveChanges() {
        // The item values were already written into the in-memory metadata, but a read-only
        // document is never saved. The screen only leaves editing mode and reports a failure.
        if (state.value.isReadOnly) {
            mutableState.update { it.copy(isInEditingMode = false, saveFailed = true) }
            Log.w("PSPDFKit.PdfActivity", "Trying to save readonly document from DocumentInfo screen.")
            return
        }

        // Without a document the method returns, and editing mode stays on.
        val pdfDocument = this.pdfDocument ?: return
        viewModelScope.launch(coroutineExceptionHandler) {
            val success = pdfDocument.saveIfModified()
            // Listeners are called even when saveIfModified returns false.
            if (!saveStateListeners.isEmpty()) {
                for (listener in saveStateListeners) {
                    listener.onDocumentInfoChangesSaved(pdfDocument)
                }
            }

            // A false result only means nothing was modified; a failed save throws and is handled
            // by the exception handler.
            mutableState.update { it.copy(isInEditingMode = false, saveFailed = false) }
        }
    }

    private fun applyItemChanges(context: Context, infoItem: DocumentInfoItem) {
        val pdfDocument = this.pdfDocument ?: return
        val pdfMetadata = pdfDocument.pdfMetadata ?: return

        when (infoItem.type) {
            DocumentInfoItem.Type.TITLE -> pdfMetadata.title = infoItem.getLabelValue(context)
            DocumentInfoItem.Type.AUTHOR -> pdfMetadata.author = infoItem.getLabelValue(context)
            DocumentInfoItem.Type.KEYWORDS -> {
                // Splits on a comma followed by one whitespace character. For example, "a, b,c"
                // becomes ["a", "b,c"]. For "a, " the split gives ["a", ""], and dropping the
                // trailing empty string leaves ["a"].
                pdfMetadata.keywords = infoItem.getLabelValue(context).split(",\\s".toRegex()).dropLastWhile { it.isEmpty() }
            }
            DocumentInfoItem.Type.PAGE_BINDING -> {
                // The cast requires every PAGE_BINDING item to be a PageBindingDocumentInfoItem.
                val item = infoItem as PageBindingDocumentInfoItem
                // UNKNOWN is skipped, so the document keeps its current binding.
                if (item.currentPageBinding != PageBinding.UNKNOWN) {
                    this.pdfDocument?.pageBinding = item.currentPageBinding
                }
            }
            DocumentInfoItem.Type.SUBJECT -> pdfMetadata.subject = infoItem.getLabelValue(context)
            else -> return
        }
    }

    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.add(listener)
    }

    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.remove(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.add(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.remove(listener)
    }

    fun clearState() {
        // Resets the state to its defaults. The stored document and the registered listeners are
        // kept.
        mutableState.update { DocumentInfoState() }
    }

    companion object {
        /**
         * Creates a new DocumentInfoViewModel for any requested class and does not use the
         * creation extras.
         */
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = DocumentInfoViewModel() as T
        }
    }
}
