package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Class that exposes a way to hook the PdfUiFragment to the Compose view.
 * It holds some state and information related to the fragment created internally, which enables you
 * to perform operations such as toolbar changes, front-end controlled invalidations and others with the document connection
 * @property context activity context
 * @property documentUri Uri representing the file as an Uri
 * @property configuration your [PdfActivityConfiguration] instance
 * @constructor Creates a DocumentState instance that can be updated programatically. Needs to be saved via `rememberSaveable` with a custom saver.
 * @property fragment the internal PdfUiFragment instance that is created for the PdfActivity
 * @property documentConnection the [DocumentConnection] that connects the root PdfActivity
 * @property configurationState for internal use only
 */
@ExperimentalPSPDFKitApi
class DocumentState(
    val context: Context,
    val documentUri: Uri,
    val configuration: PdfActivityConfiguration
) {
    /**
     * Internal helper that keeps the connection to the document, so the compose view can change the content of this [DocumentState].
     */
    var documentConnection: DocumentConnection = DocumentConnectionImpl()
        /**
         * Callers can read the connection, but only this module can replace it.
         */
        internal set

    /**
     * Seeded with a configuration built from the constructor values, so collectors get a value
     * before updateConfiguration is first called.
     */
    private val configurationStateFlow =
        MutableStateFlow(PdfActivityMenuConfiguration(context, configuration))

    /**
     * Exposed read-only so only this class can emit new configurations.
     */
    internal val configurationState: StateFlow<PdfActivityMenuConfiguration>
        get() = configurationStateFlow.asStateFlow()

    /**
     * Internal [PdfUiFragment] that you don't have direct access to. Used internally to glue this [DocumentState] to the PdfActivity.
     */
    internal val fragment: PdfUiFragment = generateFragment()

    /**
     * The fragment is built once, at construction time; changing the uri or configuration later
     * needs a new DocumentState.
     */
    private fun generateFragment(): PdfUiFragment {
        return PdfUiFragmentBuilder
            .fromUri(context, *arrayOf(documentUri))
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(configuration)
            .build()
    }

    /**
     * Emits a fresh object each call instead of mutating the current one, so StateFlow sees a new
     * value and collectors are notified.
     */
    suspend fun updateConfiguration() {
        this.configurationStateFlow.emit(
            PdfActivityMenuConfiguration(
                context,
                this.configuration
            ).also {
                // The document is read at call time from the fragment that is shown (the connected
                // one, as an image view shows its own), so it is only set once that has loaded it.
                it.document = (documentConnection as? PdfUiFragment ?: fragment).document
            }
        )
    }
}
