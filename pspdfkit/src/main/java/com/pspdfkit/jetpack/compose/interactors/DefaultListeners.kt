/*
 * Bundles caller-supplied callbacks into listener objects for a Compose PDF viewer. Each function
 * takes nullable lambdas and hands them unchanged to the DocumentListener, AnnotationListener or
 * UiListener constructor. Callbacks that return a Boolean have fixed defaults: save and annotation
 * preparation return true, while page and document clicks return false. The functions hold no
 * state and remember nothing, so every call builds a new listener object.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/**
 * Factory helpers that bundle optional callbacks into DocumentListener, AnnotationListener and
 * UiListener values. Every callback defaults to a no-op, and each parameter is nullable so a caller can pass
 * null instead.
 */
object DefaultListeners {

    /**
     * Explicitly passing null replaces the default lambda, so the listener receives null rather
     * than a no-op.
     */
    @Composable
    fun documentListeners(
        onDocumentLoaded: ((document: PdfDocument) -> Unit)? = {},
        onDocumentLoadFailed: ((exception: Throwable) -> Unit)? = {},
        onDocumentSave: ((document: PdfDocument, documentSaveOptions: DocumentSaveOptions) -> Boolean)? = { _, _ -> true },
        onDocumentSaved: ((document: PdfDocument) -> Unit)? = { _ -> },
        onDocumentSaveFailed: ((document: PdfDocument, exception: Throwable) -> Unit)? = { _, _ -> },
        onDocumentSaveCancelled: ((document: PdfDocument?) -> Unit)? = {},
        onPageClick: ((document: PdfDocument, pageIndex: Int, motionEvent: MotionEvent?, pointF: PointF?, annotation: Annotation?) -> Boolean)? = { _, _, _, _, _ -> false },
        onDocumentClick: (() -> Boolean)? = { false },
        onPageChanged: ((document: PdfDocument, pageIndex: Int) -> Unit)? = { _, _ -> },
        onDocumentZoomed: ((document: PdfDocument, pageIndex: Int, scaleFactor: Float) -> Unit)? = { _, _, _ -> },
        onPageUpdated: ((document: PdfDocument, pageIndex: Int) -> Unit)? = { _, _ -> }
    ): DocumentListener {

        // Arguments go by position, so this order must match DocumentListener's constructor.
        // onPageChanged and onPageUpdated have the same type, so swapping them would still
        // compile.
        return DocumentListener(
            onDocumentLoaded,
            onDocumentLoadFailed,
            onDocumentSave,
            onDocumentSaved,
            onDocumentSaveFailed,
            onDocumentSaveCancelled,
            onPageClick,
            onDocumentClick,
            onPageChanged,
            onDocumentZoomed,
            onPageUpdated
        )
    }

    /**
     * Only onPrepareAnnotationSelection returns a value, and it defaults to true.
     */
    @Composable
    fun annotationListeners(
        onPrepareAnnotationSelection: ((controller: AnnotationSelectionController, annotation: Annotation, longPress: Boolean) -> Boolean)? = { _, _, _ -> true },
        onAnnotationSelected: ((annotation: Annotation, longPress: Boolean) -> Unit)? = { _, _ -> },
        onAnnotationDeselected: ((annotation: Annotation, longPress: Boolean) -> Unit)? = { _, _ -> }
    ): AnnotationListener {
        // onAnnotationSelected and onAnnotationDeselected have the same type, so reordering them
        // here would compile silently.
        return AnnotationListener(
            onPrepareAnnotationSelection,
            onAnnotationSelected,
            onAnnotationDeselected
        )
    }

    /**
     * The immersive mode callback defaults to a no-op.
     */
    @Composable
    fun uiListeners(
        onImmersiveModeEnabled: ((enabled: Boolean) -> Unit)? = { _ -> }
    ): UiListener {
        // A null argument is passed on as null rather than replaced by the default.
        return UiListener(onImmersiveModeEnabled)
    }
}
