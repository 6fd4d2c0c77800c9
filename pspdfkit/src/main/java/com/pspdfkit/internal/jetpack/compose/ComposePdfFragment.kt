/*
 * Forwards the document, annotation-selection and immersive-mode events of the inner PdfFragment
 * to three optional listeners, and adds annotations to the page that fragment shows. The inner
 * fragment is bound from two places: a document-visible listener registered in onCreate, and
 * onViewCreated. Each time, bindPdfFragment registers this object on the fragment only if it
 * differs from the one bound last. Listeners and the load callback can be set at any time. Events
 * that arrive while a listener is unset are dropped, and callbacks that must return a value fall
 * back to a fixed default.
 */
package com.pspdfkit.internal.jetpack.compose

import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.listeners.DocumentListener as PdfDocumentListener

/**
 * The viewer fragment behind the Compose document views. It hands the events of its [PdfFragment]
 * on to the listeners of a DocumentManager, and it is the DocumentState's connection to the shown
 * document ([setPageIndex] is the viewer's own).
 */
class ComposePdfFragment :
    PdfUiFragment(),
    DocumentConnection,
    PdfDocumentListener,
    AnnotationManager.OnAnnotationSelectedListener,
    AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * Null until set. Every forwarding method then does nothing, or returns its default.
     */
    private var documentListener: DocumentListener? = null
    private var annotationListener: AnnotationListener? = null
    private var uiListener: UiListener? = null
    /**
     * Runs after the listener's own onDocumentLoaded, on each load reported by a bound fragment.
     */
    private var documentLoadedCallback: (() -> Unit)? = null

    /** The PdfFragment whose events reach the listeners; each shown document comes in a new one. */
    private var boundFragment: PdfFragment? = null

    fun setDocumentListener(documentListener: DocumentListener) {
        this.documentListener = documentListener
    }

    fun setAnnotationListener(annotationListener: AnnotationListener) {
        this.annotationListener = annotationListener
    }

    fun setUiListener(uiListener: UiListener) {
        this.uiListener = uiListener
    }

    /** Runs [onDocumentLoaded] after each document load, and at once if a document is loaded already. */
    fun setOnDocumentLoadedCallback(onDocumentLoaded: () -> Unit) {
        documentLoadedCallback = onDocumentLoaded
        // Checking the bound fragment's document catches a load that finished before this callback
        // was set, which otherwise would never reach it.
        if (boundFragment?.document != null) onDocumentLoaded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A document shown later (set or switched to) comes in a new PdfFragment.
        implementation.addOnDocumentVisibleListener { bindPdfFragment() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A PdfFragment restored from a saved state is shown without a visibility event.
        bindPdfFragment()
    }

    private fun bindPdfFragment() {
        // Before the inner PdfFragment exists nothing is bound; a later call from either entry
        // point binds it.
        val fragment = pdfFragment ?: return
        // The identity check keeps the second entry point from registering this object again on a
        // fragment it already listens to.
        if (fragment === boundFragment) return
        boundFragment = fragment
        fragment.addDocumentListener(this)
        fragment.addOnAnnotationSelectedListener(this)
        fragment.addOnAnnotationDeselectedListener(this)
    }

    /**
     * Without an inner PdfFragment the annotation is dropped without notice.
     */
    override fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean) {
        (pdfFragment ?: return).addAnnotationToPage(annotation, selectImmediately)
    }

    override fun onImmersiveModeChanged(enabled: Boolean) {
        // Only the immersive-mode change reaches the UI listener from here.
        uiListener?.onImmersiveModeEnabled?.invoke(enabled)
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        // The listener hears of the load before the callback given to setOnDocumentLoadedCallback
        // runs.
        documentListener?.onDocumentLoaded?.invoke(document)
        documentLoadedCallback?.invoke()
    }

    override fun onDocumentLoadFailed(exception: Throwable) {
        documentListener?.onDocumentLoadFailed?.invoke(exception)
    }

    /**
     * With no listener or no onDocumentSave callback the result is true.
     */
    override fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions): Boolean =
        documentListener?.onDocumentSave?.invoke(document, saveOptions) ?: true

    override fun onDocumentSaved(document: PdfDocument) {
        documentListener?.onDocumentSaved?.invoke(document)
    }

    override fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
        documentListener?.onDocumentSaveFailed?.invoke(document, exception)
    }

    override fun onDocumentSaveCancelled(document: PdfDocument?) {
        // A cancelled save may come without a document; only a non-null one is forwarded.
        if (document != null) documentListener?.onDocumentSaveCancelled?.invoke(document)
    }

    /**
     * Answers false when no listener or callback gives a result.
     */
    override fun onPageClick(
        document: PdfDocument,
        pageIndex: Int,
        event: MotionEvent?,
        pagePosition: PointF?,
        clickedAnnotation: Annotation?
    ): Boolean = documentListener?.onPageClick?.invoke(document, pageIndex, event, pagePosition, clickedAnnotation) ?: false

    /**
     * Like onPageClick, false when nothing answers.
     */
    override fun onDocumentClick(): Boolean = documentListener?.onDocumentClick?.invoke() ?: false

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        documentListener?.onPageChanged?.invoke(document, pageIndex)
    }

    override fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {
        documentListener?.onDocumentZoomed?.invoke(document, pageIndex, scaleFactor)
    }

    override fun onPageUpdated(document: PdfDocument, pageIndex: Int) {
        documentListener?.onPageUpdated?.invoke(document, pageIndex)
    }

    /**
     * With no listener or callback the result is true.
     */
    override fun onPrepareAnnotationSelection(
        selectionController: AnnotationSelectionController,
        annotation: Annotation,
        longPress: Boolean
    ): Boolean = annotationListener?.onPrepareAnnotationSelection?.invoke(selectionController, annotation, longPress) ?: true

    override fun onAnnotationSelected(annotation: Annotation, longPress: Boolean) {
        annotationListener?.onAnnotationSelected?.invoke(annotation, longPress)
    }

    override fun onAnnotationDeselected(annotation: Annotation, longPress: Boolean) {
        annotationListener?.onAnnotationDeselected?.invoke(annotation, longPress)
    }
}
