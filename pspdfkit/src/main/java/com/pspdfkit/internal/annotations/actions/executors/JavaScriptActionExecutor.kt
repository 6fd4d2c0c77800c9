/*
 * Routes JavaScript actions to the document's internal script provider and returns that provider's
 * boolean as the success result. A fixed list of trigger events sits beside the executor at file
 * level.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.internal.document.javascript.InternalJavaScriptProvider
import com.pspdfkit.ui.PdfFragment

/**
 * Seven events covering mouse up/down, focus, cursor enter/exit and field formatting.
 */
private val SUPPORTED_TRIGGER_EVENTS = listOf(
    AnnotationTriggerEvent.MOUSE_UP,
    AnnotationTriggerEvent.MOUSE_DOWN,
    AnnotationTriggerEvent.RECEIVE_FOCUS,
    AnnotationTriggerEvent.LOOSE_FOCUS,
    AnnotationTriggerEvent.CURSOR_ENTERS,
    AnnotationTriggerEvent.CURSOR_EXITS,
    AnnotationTriggerEvent.FIELD_FORMAT
)

/**
 * JavaScript action handler - runs the script in the fragment's document: a link's own action as the link's, any
 * other as a script of its sender.
 */
internal class JavaScriptActionExecutor(private val fragment: PdfFragment) : ActionExecutor<JavaScriptAction> {

    override fun executeAction(action: JavaScriptAction, actionSender: ActionSender?): Boolean {
        // Returns false when there is no document, or when its provider is not the internal
        // implementation, which is the type offering both execute calls below.
        val javaScriptProvider = fragment.document?.javaScriptProvider as? InternalJavaScriptProvider ?: return false
        val link = actionSender?.annotation as? LinkAnnotation
        // This uses equals, so an equal action on the link takes the link path. A null sender, a
        // non-link sender or a different action falls through to executeScript.
        return if (link != null && link.action == action) {
            javaScriptProvider.executeActionForLinkAnnotation(link)
        } else {
            javaScriptProvider.executeScript(action.script, actionSender)
        }
    }
}
