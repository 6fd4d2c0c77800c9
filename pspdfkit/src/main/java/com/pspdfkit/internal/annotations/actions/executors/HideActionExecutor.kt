/*
 * Shows or hides the annotations that a hide action targets in the view's document. The targets
 * are resolved asynchronously. On the main thread, each annotation's flags are rewritten and
 * assigned back, and then the view is notified of the whole batch.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Hide action handler.
 */
internal class HideActionExecutor(private val documentView: DocumentView) : ActionExecutor<HideAction> {

    override fun executeAction(action: HideAction, actionSender: ActionSender?): Boolean {
        val document = this.documentView.document
        // Targets can only be resolved against a document, so without one this returns false.
        if (document == null) return false

        action.getAnnotationsAsync(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { annotations ->
                    for (annotation in annotations) {
                        val flags = annotation.flags
                        // INVISIBLE and NOVIEW are cleared in both directions, so visibility ends
                        // up controlled by HIDDEN alone.
                        flags.remove(AnnotationFlags.INVISIBLE)
                        flags.remove(AnnotationFlags.NOVIEW)

                        if (action.shouldHide()) {
                            flags.add(AnnotationFlags.HIDDEN)
                        } else {
                            flags.remove(AnnotationFlags.HIDDEN)
                        }

                        // Assigning the edited set back applies it through the annotation's
                        // setter.
                        annotation.flags = flags
                    }
                    // A single notification covers every updated annotation, sent after the loop.
                    documentView.notifyAnnotationsHaveChanged(annotations)
                },
                { throwable ->
                    PdfLog.e("PSPDFKit.ActionResolver", throwable, "Error while executing hide action.")
                }
            )

        // True only means the lookup was started; errors surface later in the log.
        return true
    }
}
