/*
 * Shows document information as one page of the outline pager, drawing it with a Compose UI whose
 * state comes from a view model scoped to the hosting activity. Mode-change and save listeners are
 * kept in local collections and also passed straight to the view model, and each non-null document
 * given to setDocument passes the stored listeners to the view model again before the document is
 * added. A null document clears the view model's state instead, and theme changes go straight to
 * the view model.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.UiThread
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoComposable
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener

internal class DocumentInfoListView(context: Context) : OutlinePagerBaseView<DocumentInfoItem>(context) {

    /**
     * The view model belongs to the hosting activity, so the cast throws unless the context is a
     * ComponentActivity, and views created in the same activity get the same view model instance.
     */
    internal val viewModel: DocumentInfoViewModel by (context as ComponentActivity).viewModels { DocumentInfoViewModel.Factory }

    override fun getTitle(): String =
        LocalizationUtils.getString(context, R.string.pspdf__document_info)

    /**
     * These collections keep every registered listener so that setDocument can hand them to the
     * view model again.
     */
    private val onDocumentInfoViewModeChangeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    private val onDocumentInfoViewSaveListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    init {
        val composeView = createComposeView(context) {
            // collectAsState recomposes this block each time the view model's state flow emits a
            // new value.
            val state by viewModel.state.collectAsState()

            DocumentInfoComposable(
                modifier = Modifier.fillMaxSize(),
                state = state
            ) {
                // The trailing lambda hands the composable's edit-mode toggle action to the view
                // model, together with the view's context.
                viewModel.onToggleEditModeFabPressed(context)
            }
        }

        // The Compose view fills the width and wraps its height.
        addView(
            composeView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
    }

    @UiThread
    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Stored listeners are handed to the view model before addDocument runs, so they are
        // registered by the time the document is loaded.
        if (document != null) {
            onDocumentInfoViewModeChangeListeners.forEach {
                viewModel.addOnDocumentInfoViewModeChangeListener(it)
            }
            onDocumentInfoViewSaveListeners.forEach {
                viewModel.addOnDocumentInfoViewSaveListener(it)
            }

            viewModel.addDocument(context, document)
        } else {
            viewModel.clearState()
        }
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun getTabButtonId(): Int =
        R.id.pspdf__menu_pdf_outline_view_document_info

    /**
     * The listener goes into the local collection and onto the view model, so it takes effect at
     * once and is passed on again with every later document.
     */
    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.add(listener)
        viewModel.addOnDocumentInfoViewModeChangeListener(listener)
    }

    /**
     * Removing from both places keeps a later setDocument from registering the listener again.
     */
    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewModeChangeListener(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.add(listener)
        viewModel.addOnDocumentInfoViewSaveListener(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewSaveListener(listener)
    }
}
