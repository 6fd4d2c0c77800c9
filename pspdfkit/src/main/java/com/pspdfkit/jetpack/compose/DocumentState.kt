/*
 * Holds the URI and configuration of a document shown in Compose, plus a connection object, and
 * defines how that state survives saved-instance restoration.
 */
package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl

@ExperimentalPSPDFKitApi
public class DocumentState(
    public val documentUri: Uri,
    public val configuration: PdfActivityConfiguration
) {
    /**
     * Starts as a new DocumentConnectionImpl on every construction, restoration included, so a
     * restored state never keeps the earlier connection; only this module can reassign it.
     */
    public var documentConnection: DocumentConnection = DocumentConnectionImpl()
        internal set

    internal companion object {
        // Stores the document URI as a string together with the configuration.
        val Saver = listSaver<DocumentState, Any>(
            save = { listOf(it.documentUri.toString(), it.configuration) },
            restore = {
                val (documentUri, configuration) = it
                DocumentState(
                    Uri.parse(documentUri as String),
                    configuration as PdfActivityConfiguration
                )
            }
        )
    }
}
