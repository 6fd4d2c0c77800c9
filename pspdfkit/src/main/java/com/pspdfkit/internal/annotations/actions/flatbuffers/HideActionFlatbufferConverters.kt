package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.pspdfkit.internal.fbs.AnnotationReference as FbsAnnotationReference
import com.pspdfkit.internal.fbs.HideAction as FbsHideAction
import com.google.flatbuffers.FlatBufferBuilder
import java.util.ArrayList

/**
 * Converts a hide action from PSPDFKit to its Flatbuffer representation.
 *
 * @param builder The Flatbuffer builder to use for creating the action.
 * @param action The hide action to be converted.
 *
 * @return A 32 bit offset that is an integer.
 */
fun toFbsActionOffset(builder: FlatBufferBuilder, action: HideAction): Int {
    // Unlike form actions, these references keep their object and generation numbers, so a
    // reference can point to an object without naming a field.
    val references = ActionAccessors.getAnnotationReferences(action)
    val fbsAnnotationReferences = IntArray(references.size)
    for ((i, ref) in references.withIndex()) {
        // A null field name is written as offset 0, which leaves the name absent in the buffer
        // instead of storing an empty string. The name string has to be created before the
        // reference table that uses it.
        fbsAnnotationReferences[i] =
            FbsAnnotationReference.createAnnotationReference(
                builder,
                ref.fieldName?.let { builder.createString(it) } ?: 0,
                ref.objectNumber.toLong(),
                ref.generationNumber.toLong(),
                0,
            )
    }
    // The reference vector is finished before createHideAction opens the hide table, which the
    // builder requires. shouldHide() is stored directly as a boolean.
    return FbsHideAction.createHideAction(
        builder,
        FbsHideAction.createAnnotationReferenceVector(
            builder,
            fbsAnnotationReferences,
        ),
        action.shouldHide(),
    )
}

/**
 * Converts a hide action from its Flatbuffer representation to the PSPDFKit object model.
 *
 * @param action The Flatbuffer representation hide action to be converted.
 * @param subActions The actions to be performed once the hide action is executed.
 *
 * @return The [Action] instance that represents the Flatbuffer representation in the PSPDFKit object model.
 */
fun toAction(action: FbsHideAction, subActions: List<Action>?): HideAction {
    // Null field names are kept here, because the object and generation numbers can still identify
    // the annotation. The list therefore has the same size as the buffer's reference vector.
    val annotationReferences = ArrayList<AnnotationReference>(action.annotationReferenceLength())
    for (i in 0 until (action.annotationReferenceLength())) {
        val reference = action.annotationReference(i)
        annotationReferences.add(reference.toAnnotationReference())
    }
    return ActionAccessors.createHideAction(
        annotationReferences,
        action.hide(),
        subActions,
    )
}

/**
 * Converts a annotation reference from its Flatbuffer representation
 * to the PSPDFKit object model.
 *
 * @receiver The Flatbuffer representation annotation reference to be converted.
 *
 * @return The [AnnotationReference]
 */
private fun FbsAnnotationReference.toAnnotationReference(): AnnotationReference = AnnotationReference(
    fieldName(),
    objectNumber().toInt(),
    genNumber().toInt(),
)
