/*
 * Declares how a document's JavaScript runs: raw scripts, link and form-element actions, and
 * document-level scripts.
 */
package com.pspdfkit.internal.document.javascript

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement

interface DocumentJavaScriptExecutor {
    fun executeScript(script: String): Boolean

    /**
     * DocumentProviderJavaScriptExecutor returns false when the link carries no JavaScript action.
     */
    fun executeActionForLinkAnnotation(annotation: LinkAnnotation): Boolean

    fun executeActionForFormElement(formElement: FormElement, annotationTriggerEvent: AnnotationTriggerEvent): Boolean

    fun executeDocumentLevelScripts()
}
