package com.pspdfkit.jetpack.compose.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import com.pspdfkit.R
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * A composable that displays a PDF document from a [Uri].
 *
 * This is a convenience wrapper for the other [DocumentView] function that accepts a [DocumentState]
 * object. It creates a [DocumentState] object from the provided [Uri] and then calls the other
 * [DocumentView] function with the created [DocumentState] and other parameters.
 *
 * @param documentUri The [Uri] of the document to display.
 * @param modifier The modifier to apply to the composable.
 * @param documentManager A [DocumentManager] to manage the document display and
 * interactions. If not provided, a default manager will be used.
 */
@ExperimentalPSPDFKitApi
@Keep
@Composable
fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    // The state is remembered from the Uri, so a new Uri gives a new state and a new fragment key
    // for the effect below.
    val documentState = rememberDocumentState(documentUri = documentUri)
    DocumentView(documentState, modifier, documentManager)
}

/**
 * A composable that displays a PDF document using a [DocumentState].
 *
 * This function provides a more detailed way to display a document, allowing for fine-grained
 * control over the document and its configuration. It uses an [AndroidView] to embed a
 * `ComposePdfFragment` which handles the document rendering.
 *
 * @param documentState The [DocumentState] that holds the state of the document to be displayed.
 * @param modifier The modifier to apply to the composable.
 * @param documentManager A [DocumentManager] to manage the document display and
 * interactions. If not provided, a default manager will be used.
 * @throws NonFragmentActivityException if the composable is not hosted in a `FragmentActivity`.
 */
@ExperimentalPSPDFKitApi
@Composable
@Keep
@SuppressLint("pspdfkit-experimental")
fun DocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    // Obtain the fragment activity, and throw an exception if it's not a fragment activity.
    val activity = LocalContext.current as? FragmentActivity
    // A context that is not a FragmentActivity, such as a ContextWrapper, fails here because the
    // cast does not unwrap it.
    if (activity == null) {
        throw NonFragmentActivityException()
    }
    AndroidView(
        factory = { context: Context ->
            FragmentContainerView(context).apply {
                // A fixed id means a second DocumentView on the same screen shares it, and replace
                // targets whichever container the manager finds.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier
    )
    // Add the fragment to the AndroidView after it's been attached to the window.
    LaunchedEffect(documentState.fragment) {
        // If the fragment is not a ComposePdfFragment, the cast failure is swallowed, listeners
        // are not set, documentConnection keeps its old value, and the fragment is still committed
        // below.
        runCatching {
            (documentState.fragment as ComposePdfFragment).apply {
                // Listeners are set before documentConnection is assigned and before the commit,
                // so events from the new fragment reach the manager.
                setDocumentListener(documentManager.documentListener)
                setAnnotationListener(documentManager.annotationListener)
                setUiListener(documentManager.uiListener)
                documentState.documentConnection = this
            }
        }
        // Add the fragment to the AndroidView after it's been attached to the window.
        activity.supportFragmentManager.commit {
            // The container is found by this id, so it must match the id set in the factory; the
            // fragment manager looks it up in the activity's view hierarchy, not only inside this
            // composable.
            replace(R.id.pspdf__compose_fragment_container, documentState.fragment)
        }
    }
}
