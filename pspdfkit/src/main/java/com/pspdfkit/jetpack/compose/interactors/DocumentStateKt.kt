package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi

/**
 *
 * Preferred way to [DocumentState] for the [PdfActivityConfiguration] and the document provided.
 * This is used to retain state across rotations, memory pressure related configuration changes and other default behavior.
 * This keeps track of the 2 values so Compose can provide the backing fragment with the appropriate data.
 * @param documentUri Uri representing the file as an Uri
 * @param configuration your [PdfActivityConfiguration] instance
 * @return a [DocumentState], remembered using compose
 */
@Composable
@ExperimentalPSPDFKitApi
fun rememberDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration
        .Builder(LocalContext.current).build()
): DocumentState {
    // Read outside the saveable lambda so the saver and factory share the same context; the
    // context itself is never saved.
    val context = LocalContext.current
    // The uri and configuration act as keys, so a different value for either throws away the old
    // state and builds a new DocumentState.
    return rememberSaveable(
        documentUri, configuration,
        saver = getDocumentStateSaver(context)
    ) {
        DocumentState(
            context,
            documentUri,
            configuration
        )
    }
}

/**
 * Saves only the uri, as a string, and the configuration; the fragment and connection are rebuilt
 * on restore. Restore depends on list order: index 0 is the uri string, index 1 the configuration.
 */
internal fun getDocumentStateSaver(context: Context) =
    listSaver<DocumentState, Any>(
        save = {
            listOf(
                it.documentUri.toString(),
                it.configuration
            )
        },
        restore = {
            DocumentState(
                context = context,
                documentUri = Uri.parse(it[0] as String),
                configuration = it[1] as PdfActivityConfiguration
            )
        }
    )
