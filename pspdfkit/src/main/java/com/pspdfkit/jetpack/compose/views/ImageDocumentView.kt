package com.pspdfkit.jetpack.compose.views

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
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * A Composable function that displays an image from the specified [imageUri].
 *
 * @param imageUri The URI of the image to be displayed.
 * @param modifier The modifier to be applied to the view.
 * @param documentManager The [DocumentManager] instance to handle document-related events and interactions.
 */
@Keep
@ExperimentalPSPDFKitApi
@Composable
fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    val context = LocalContext.current

    val configuration = PdfActivityConfiguration.Builder(context).build()
    val defaultImageDocumentActivityConfiguration =
        ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(configuration)

    ImageDocumentView(
        documentState = rememberDocumentState(
            documentUri = imageUri,
            configuration = defaultImageDocumentActivityConfiguration
        ),
        modifier = modifier,
        documentManager = documentManager
    )
}

/**
 * A Composable function that displays an image from the specified [documentState].
 *
 * @param documentState The [DocumentState] instance representing the image's content and configuration.
 * @param modifier The modifier to be applied to the view.
 * @param documentManager The [DocumentManager] instance to handle document-related events and interactions.
 */
@ExperimentalPSPDFKitApi
@SuppressLint("pspdfkit-experimental")
@Keep
@Composable
fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    val context = LocalContext.current
    val fragmentActivity = context as? FragmentActivity ?: throw NonFragmentActivityException()
    val fragment = remember(documentState.documentUri, documentState.configuration) {
        PdfUiFragmentBuilder.fromImageUri(fragmentActivity, documentState.documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(documentState.configuration)
            .build()
    }

    AndroidView(
        modifier = modifier,
        factory = {
            FragmentContainerView(it).apply {
                id = R.id.pspdf__compose_fragment_container
            }
        }
    )

    LaunchedEffect(key1 = fragment) {
        runCatching {
            (fragment as ComposePdfFragment).also { composePdfFragment ->
                composePdfFragment.setDocumentListener(documentManager.documentListener)
                composePdfFragment.setAnnotationListener(documentManager.annotationListener)
                composePdfFragment.setUiListener(documentManager.uiListener)
                documentState.documentConnection = composePdfFragment as DocumentConnection
            }
        }
        fragmentActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, fragment).commit()
    }
}
