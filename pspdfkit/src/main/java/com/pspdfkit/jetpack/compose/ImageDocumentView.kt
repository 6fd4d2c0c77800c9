package com.pspdfkit.jetpack.compose

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * A composable that displays an image document from an [Uri], leveraging Jetpack Compose for UI rendering.
 *
 * This composable is ideal for displaying documents with built-in management, eliminating the need
 * for manual instantiation of `PdfUiFragment`.
 *
 * ### Example Usage:
 * ```kotlin
 * ImageDocumentView(
 *     imageUri = Uri.parse("file:///android_asset/document.jpg"),
 *     modifier = Modifier.padding(16.dp)
 * )
 * ```
 *
 * @param imageUri The [Uri] pointing to the Image document to be displayed.
 * @param modifier The [Modifier] to be applied to the view within the composable.
 * @param documentManager An instance of [DocumentManager] for managing document events.
 * The default [DocumentManager] instance is obtained via [getDefaultDocumentManager],
 * and registers the default listeners, to manage document-related events. Provide a custom
 * instance to handle specific document interactions or to register custom listeners.
 *
 * @see PdfUiFragment
 * @see DocumentManager
 */
@Composable
@Keep
@ExperimentalPSPDFKitApi
public fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    val context = LocalContext.current
    // The base configuration is built from the current context, then adjusted with the image
    // document defaults before being passed on.
    val configuration = ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(
        PdfActivityConfiguration.Builder(context).build()
    )
    ImageDocumentView(
        documentState = rememberDocumentState(imageUri, configuration),
        modifier = modifier,
        documentManager = documentManager
    )
}

/**
 * Composable function that displays a PSPDFKit Image document.
 *
 * @param documentState The [DocumentState] describing the Image document to be displayed.
 * @param modifier The [Modifier] to apply to the view within the composable.
 * @param documentManager The instance of the [DocumentManager] used to receive events from the [PdfUiFragment]
 * instance managed by this composable. The default [DocumentManager] instance get via [getDefaultDocumentManager],
 * registers the default listeners, supply a custom DocumentManager instance to receive document related events.
 *
 * @see DocumentState
 */
@Keep
@Composable
@ExperimentalPSPDFKitApi
@SuppressLint("pspdfkit-experimental")
public fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    val context = LocalContext.current

    // Fragments can only be hosted by a FragmentActivity, so any other context type fails here
    // instead of later inside the fragment manager.
    val activity = context as? FragmentActivity ?: throw NonFragmentActivityException()

    // The fragment is rebuilt only when the document URI or configuration changes; recompositions
    // with the same values keep the existing instance and its loaded document.
    val pdfFragment = remember(
        key1 = documentState.documentUri,
        key2 = documentState.configuration
    ) {
        PdfUiFragmentBuilder.fromImageUri(
            activity,
            documentState.documentUri
        ).fragmentClass(ComposePdfFragment::class.java).configuration(documentState.configuration)
            .build()
    }
    AndroidView(
        modifier = modifier,
        factory = {
            FragmentContainerView(it).apply {
                // This fixed ID is the container the transaction below targets, so both must use
                // the same resource.
                id = R.id.pspdf__compose_fragment_container
            }
        }
    )

    // Keyed on the fragment, so listener wiring and the replace transaction run once per fragment
    // instance rather than on every recomposition.
    LaunchedEffect(pdfFragment) {
        // The cast fails if the builder produced another class; runCatching swallows that failure,
        // so the fragment is still attached, just without listeners or a document connection.
        runCatching {
            (pdfFragment as ComposePdfFragment).apply {
                documentListener = documentManager.documentListener
                annotationListener = documentManager.annotationListener
                documentState.setDocumentConnection(this)
            }
        }
        // Using replace rather than add means a newly built fragment takes the place of the
        // previous one in the same container instead of stacking on it.
        activity.supportFragmentManager.beginTransaction().apply {
            replace(R.id.pspdf__compose_fragment_container, pdfFragment)
        }.commit()
    }
}
