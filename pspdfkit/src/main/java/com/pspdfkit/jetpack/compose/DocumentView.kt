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
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * Composable function that displays a PDF document view.
 *
 * @param documentUri The [Uri] of the document to be displayed.
 * @param modifier Modifier for styling the views in this Composable (optional, default is [Modifier]).
 * @param documentManager An object of [DocumentManager] to handle multiple listeners and PdfUiFragment events. (optional, default is [getDefaultDocumentManager]).
 *
 * Note: [DocumentView] must be called within an Activity which is a subclass of [FragmentActivity].
 *
 * This example shows how to use the [DocumentView] composable to display a PDF view:
 * ```
 *   val context = LocalContext.current
 *   // File path on the external storage
 *   val documentPath = "doc.pdf"
 *   // Note that this will only work if you've already copied documentUrl to the external directory.
 *   val documentUri = remember { Uri.parse(context.getExternalFilesDir(null)!!.path + "/" + documentPath) }
 *   DocumentView(documentUri)
 * ```
 */
@ExperimentalPSPDFKitApi
@Keep
@Composable
public fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    // Delegates to the DocumentState overload, remembering the state for this URI.
    DocumentView(rememberDocumentState(documentUri), modifier, documentManager)
}

/**
 * Composable function that displays a PDF document view.
 *
 * @param documentState The state representing the document to be displayed.
 * @param modifier Modifier for styling the views in this Composable (optional, default is [Modifier]).
 * @param documentManager An object of [DocumentManager] to handle multiple listeners and PdfUiFragment events. (optional, default is [getDefaultDocumentManager]).
 * @throws NonFragmentActivityException if this Composable is utilized outside of a [FragmentActivity].
 *
 * Note: [DocumentView] must be called within an Activity which is a subclass of [FragmentActivity].
 */
@SuppressLint("pspdfkit-experimental")
@ExperimentalPSPDFKitApi
@Keep
@Composable
public fun DocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    // Fragments can only be hosted through a FragmentActivity's supportFragmentManager, so any
    // other context fails at once with NonFragmentActivityException.
    val currentActivity = LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()

    // Recreating the fragment only when the URI or configuration changes keeps the same fragment,
    // and the open document, across ordinary recompositions.
    val fragment: PdfUiFragment =
        // Using remember ensures that whenever the documentUri or configuration changes a new fragment is created.
        remember(documentState.documentUri, documentState.configuration) {
            PdfUiFragmentBuilder
                .fromUri(currentActivity, *arrayOf(documentState.documentUri))
                .fragmentClass(ComposePdfFragment::class.java)
                .configuration(documentState.configuration)
                .build()
        }

    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // This fixed id is the target of the fragment transaction, which means it must
                // match the id passed to replace.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier,
    )

    // Runs once per fragment instance, after composition has placed the container, so the replace
    // below finds the view id; a new fragment from remember restarts this effect.
    LaunchedEffect(fragment) {
        // Listener wiring and the document connection are attempted first, but a failed cast or
        // setter does not stop the fragment from being committed below.
        runCatching {
            // The builder was given ComposePdfFragment as its fragment class, which is what lets
            // this cast go through.
            val composeFragment = fragment as ComposePdfFragment
            composeFragment.documentListener = documentManager.documentListener
            composeFragment.annotationListener = documentManager.annotationListener
            documentState.documentConnection = composeFragment
        }
        // replace swaps out any fragment already in the container, so a rebuilt fragment never
        // stacks on top of the previous one.
        currentActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, fragment)
            .commit()
    }
}
