package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Completion handler for a z-index reorder; zIndex is the annotation's index before the move,
 * compared with its new one on completion.
 */
class ZIndexEditingObserver internal constructor(
    private val factory: AnnotationEditingInspectorFactory,
    private val annotation: Annotation,
    private val zIndex: Int,
    private val annotationProvider: AnnotationProvider,
) : CompletableObserver {

    override fun onSubscribe(d: Disposable) {
        factory.controller.showEditedAnnotationPositionOnThePage(annotation.pageIndex)
    }

    override fun onComplete() {
        // Buttons are rechecked first so up/down controls reflect the new position before the edit
        // is recorded.
        factory.checkZIndexReorderingButtonsEnabled(annotation)
        // Records old and new z-index, reading the new one from the provider after the reorder
        // finished.
        factory.controller.recordAnnotationZIndexEdit(
            annotation,
            zIndex,
            annotationProvider.getZIndex(annotation)
        )
    }

    override fun onError(e: Throwable) {
        // Failures are only logged; the buttons and recorded edits stay unchanged.
        PdfLog.e("PSPDFKit.Annotations", "Annotation z-index reordering action could not be performed", e)
    }
}
