/*
 * Gives Java callers static entry points, through JvmStatic, for building actions from
 * SDK-internal values and for reading a hide action's annotation references.
 * resolveAnnotationReferences turns references into annotations of a document in two passes.
 * References with a field name are matched through the document's form cache, and the rest are
 * matched by object number while scanning each page's annotations.
 */
package com.pspdfkit.annotations.actions

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.pspdfkit.internal.forms.InternalFormProvider

/**
 * Creates the actions whose constructors take SDK-internal values, and resolves annotation
 * references in a document.
 */
internal object ActionAccessors {

    @JvmStatic
    fun createGoToEmbeddedAction(pdfPath: String?, pageIndex: Int, isNewWindow: Boolean, subActions: List<Action>?): GoToEmbeddedAction =
        GoToEmbeddedAction(pdfPath, pageIndex, isNewWindow, subActions)

    @JvmStatic
    fun createHideAction(annotationReferences: List<AnnotationReference>, hide: Boolean, subActions: List<Action>?): HideAction =
        HideAction(annotationReferences, hide, subActions)

    @JvmStatic
    fun getAnnotationReferences(action: HideAction): List<AnnotationReference> = action.annotationReferences

    @JvmStatic
    fun createRenditionAction(
        type: RenditionAction.RenditionActionType,
        screenAnnotationObjectNumber: Long,
        javaScript: String?,
        subActions: List<Action>?,
    ): RenditionAction = RenditionAction(type, screenAnnotationObjectNumber.toInt(), javaScript, subActions)

    @JvmStatic
    fun createRichMediaExecuteAction(
        type: RichMediaExecuteAction.RichMediaExecuteActionType,
        richMediaAnnotationObjectNumber: Long,
        subActions: List<Action>?,
    ): RichMediaExecuteAction = RichMediaExecuteAction(type, richMediaAnnotationObjectNumber.toInt(), subActions)

    @JvmStatic
    fun createImportDataAction(subActions: List<Action>?): Action = ImportDataAction(subActions)

    /**
     * The annotations of the document that the references point at: form field references by the
     * field's fully qualified name, the others by object number.
     */
    @JvmStatic
    fun resolveAnnotationReferences(document: PdfDocument, references: List<AnnotationReference>): List<Annotation> {
        val result = ArrayList<Annotation>()
        // Only references with a field name take part in this pass, and the set drops duplicate
        // names.
        val fieldNames = references.mapNotNull { it.fieldName }.toSet()
        if (fieldNames.isNotEmpty()) {
            val formCache = (document.formProvider as InternalFormProvider).getFormCache()
            // Every form element with a matching fully qualified name adds its annotation, so one
            // name can add several annotations.
            formCache.formElements.filter { it.fullyQualifiedName in fieldNames }.mapTo(result) { it.annotation }
        }
        // References with a field name are left out here, so no reference is looked up both ways.
        val objectNumbers = references.filter { it.fieldName == null }.map { it.objectNumber }.toSet()
        if (objectNumbers.isNotEmpty()) {
            // Loads the annotations of every page, so the cost grows with page count; an empty
            // object-number set skips the loop.
            for (pageIndex in 0 until document.pageCount) {
                document.annotationProvider.getAnnotations(pageIndex).filterTo(result) { it.objectNumber in objectNumbers }
            }
        }
        // Field-name matches come first in the list, then object-number matches in page order;
        // with no matches the list is empty.
        return result
    }
}
