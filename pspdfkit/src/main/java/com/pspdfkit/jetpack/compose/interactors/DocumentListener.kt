package com.pspdfkit.jetpack.compose.interactors

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.runtime.Immutable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument

/**
 * Class that holds all the listeners that you can assign to document events.
 * The listeners here can be easily kept in memory between recompose, since it's annotated with Immutable.
 * The lambdas you pass to it, however, need to be remembered as we don't know if they are the same between recompositions.
 * ```
 * @Composable
 * fun SomeComposable() {
 *    // the lambda is remembered with parameters that won't change
 *    // so it will be able to be skipped when recomposing
 *    val onDocumentLoadFailed = remember {
 *        {}
 *    }
 *    val documentListener = remember(onDocumentLoadFailed) {
 *        DocumentListener(
 *            onDocumentLoadFailed = onDocumentLoadFailed
 *        )
 *    }
 *
 *    PdfRendererComposable(
 *        documentManager = getDefaultDocumentManager(
 *            documentListener = documentListener
 *        )
 *    )
 * }
 * ```
 * By doing this, we can make sure the lambdas will be changed only when you change the composable.
 */
@Immutable
class DocumentListener(
    onDocumentLoaded: ((PdfDocument) -> Unit)? = null,
    onDocumentLoadFailed: ((Throwable) -> Unit)? = null,
    onDocumentSave: ((PdfDocument, DocumentSaveOptions) -> Boolean)? = null,
    onDocumentSaved: ((PdfDocument) -> Unit)? = null,
    onDocumentSaveFailed: ((PdfDocument, Throwable) -> Unit)? = null,
    onDocumentSaveCancelled: ((PdfDocument) -> Unit)? = null,
    onPageClick: ((PdfDocument, Int, MotionEvent?, PointF?, Annotation?) -> Boolean)? = null,
    onDocumentClick: (() -> Boolean)? = null,
    onPageChanged: ((PdfDocument, Int) -> Unit)? = null,
    onDocumentZoomed: ((PdfDocument, Int, Float) -> Unit)? = null,
    onPageUpdated: ((PdfDocument, Int) -> Unit)? = null,
) {
    /**
     * Each constructor parameter is copied into a read-only property so the instance never changes
     * after creation, which is what the Immutable annotation promises to Compose. A null property
     * means that event has no handler in this listener.
     */
    val onDocumentLoaded = onDocumentLoaded
    val onDocumentLoadFailed = onDocumentLoadFailed
    /**
     * Returns a Boolean, unlike the plain notification callbacks, so the handler can give a yes or
     * no answer before the save happens.
     */
    val onDocumentSave = onDocumentSave
    val onDocumentSaved = onDocumentSaved
    val onDocumentSaveCancelled = onDocumentSaveCancelled
    val onDocumentSaveFailed = onDocumentSaveFailed
    /**
     * The MotionEvent, PointF and Annotation arguments are nullable, so a handler must cope with a
     * click that has no event, point or annotation attached.
     */
    val onPageClick = onPageClick
    val onDocumentClick = onDocumentClick
    val onPageChanged = onPageChanged
    val onDocumentZoomed = onDocumentZoomed
    val onPageUpdated = onPageUpdated
}
