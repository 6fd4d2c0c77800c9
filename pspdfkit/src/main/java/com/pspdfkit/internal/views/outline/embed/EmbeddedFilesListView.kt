/*
 * Shows a document's embedded files as one tab of the outline pager, drawing them with a Compose
 * list that follows the state flow of an activity-scoped view model. setDocument starts loading
 * the files and applyTheme sends the theme into that same state, so the list redraws when either
 * one changes. Taps on a file go to the listener passed in, together with this view.
 */
package com.pspdfkit.internal.views.outline.embed

import android.annotation.SuppressLint
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView

/**
 * A view used for displaying a list of [EmbeddedFile] associated with the given document.
 */
@SuppressLint("ViewConstructor")
internal class EmbeddedFilesListView(
    context: Context,
    private val onItemTappedListener: OutlinePagerBaseView.OnItemTappedListener<EmbeddedFile>,
) : OutlinePagerBaseView<EmbeddedFile>(context) {

    /**
     * The view model is scoped to the hosting activity, so the context must be a
     * ComponentActivity, or the cast throws; views of this class in the same activity share one
     * instance and its loaded files.
     */
    private val viewModel: EmbeddedFilesViewModel by (context as ComponentActivity).viewModels {
        EmbeddedFilesViewModel.Factory
    }

    init {
        val view = createComposeView(context).apply {
            setContent {
                // Each new state emitted by the view model recomposes the list, so later file
                // loads and theme changes show up without touching the view again.
                val state by viewModel.state.collectAsState()
                EmbeddedFilesComposable(
                    state = state,
                    onFileClick = {
                        onItemTappedListener.onItemTapped(this@EmbeddedFilesListView, it)
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // The Compose view is this view's only child and fills the pager page.
        addView(view)
    }

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__embedded)

    override fun setDocument(
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?,
    ) {
        // A null document passes a null provider, which leaves the state's file list null rather
        // than empty; true asks for files from file annotations as well.
        viewModel.getEmbeddedFiles(document?.embeddedFilesProvider, true)
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_embedded_documents
}
