package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction
import com.pspdfkit.internal.fbs.AnnotationReference
import com.pspdfkit.internal.fbs.ResetFormAction as FbsResetFormAction
import com.pspdfkit.internal.fbs.SubmitFormAction as FbsSubmitFormAction
import com.pspdfkit.internal.utilities.StringUtils
import com.google.flatbuffers.FlatBufferBuilder
import java.util.ArrayList
import java.util.EnumSet

/**
 * Map containing conversions between PSPDFKit Submit Form Action flags and their Flatbuffer counterparts.
 */
@Suppress("DEPRECATION")
private val SUBMIT_FORM_ACTION_FLAGS_MAPPING: Map<SubmitFormAction.SubmitFormActionFlag, Long> =
    mapOf(
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_EXCLUDE to 1L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_NO_VALUE_FIELDS to 2L,
        SubmitFormAction.SubmitFormActionFlag.EXPORT_FORMAT to 4L,
        SubmitFormAction.SubmitFormActionFlag.GET_METHOD to 8L,
        SubmitFormAction.SubmitFormActionFlag.SUBMIT_COORDINATES to 16L,
        SubmitFormAction.SubmitFormActionFlag.XFDF to 32L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_APPEND_SAVES to 64L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_ANNOTATIONS to 128L,
        SubmitFormAction.SubmitFormActionFlag.SUBMIT_PDF to 256L,
        SubmitFormAction.SubmitFormActionFlag.CANONICAL_FORMAT to 512L,
        SubmitFormAction.SubmitFormActionFlag.EXCLUDE_NON_USER_ANNOTATIONS to 1024L,
        SubmitFormAction.SubmitFormActionFlag.EMBED_FORM to 8192L,
    )

/**
 * Converts a reset form action from PSPDFKit to its Flatbuffer representation.
 *
 * @param builder The Flatbuffer builder to use for creating the action.
 * @param action The reset form action to be converted.
 *
 * @return A 32 bit offset that is an integer.
 */
fun toFbsActionOffset(builder: FlatBufferBuilder, action: ResetFormAction): Int {

    // Each field name becomes a reference with only its name set and the object, generation and
    // last numeric values left at 0. The strings and references must be finished before the vector
    // and the parent table are started, because a FlatBufferBuilder cannot build nested objects at
    // the same time.
    val annotationReferenceOffsets = IntArray(action.fieldNames.size)
    for ((i, fieldName) in action.fieldNames.withIndex()) {
        annotationReferenceOffsets[i] = AnnotationReference.createAnnotationReference(
            builder,
            builder.createString(fieldName),
            0,
            0,
            0,
        )
    }

    // Only bit 1 of the flags is written, and it is set when form fields should be excluded.
    // toAction reads the same bit back.
    return FbsResetFormAction.createResetFormAction(
        builder,
        FbsResetFormAction.createFieldsVector(builder, annotationReferenceOffsets),
        if (action.shouldExcludeFormFields()) 1.toLong() else 0.toLong(),
    )
}

/**
 * Converts a reset form action from its Flatbuffer representation to the PSPDFKit object model.
 *
 * @param resetFormAction The Flatbuffer representation reset form action to be converted.
 * @param subActions Nullable list of subActions to be performed once the action is executed.
 *
 * @return The [Action] instance that represents the Flatbuffer representation in the PSPDFKit object model.
 */
fun toAction(resetFormAction: FbsResetFormAction, subActions: List<Action>?): Action {
    // References whose field name is null are skipped, so the resulting list can be shorter than
    // fieldsLength().
    val fieldsNames = ArrayList<String>(resetFormAction.fieldsLength())
    for (i in 0 until resetFormAction.fieldsLength()) {
        if (resetFormAction.fields(i).fieldName() != null) {
            fieldsNames.add(resetFormAction.fields(i).fieldName())
        }
    }
    // Infix `and` binds tighter than `!=`, so this reads as (flags and 1) != 0. Other bits are
    // ignored, so flags 3 still means exclude.
    val shouldExcludeFormFields = resetFormAction.flags() and 1 != 0.toLong()

    return ResetFormAction(fieldsNames, shouldExcludeFormFields, subActions)
}

/**
 * Converts a submit form action from PSPDFKit to its Flatbuffer representation.
 *
 * @param builder The Flatbuffer builder to use for creating the action.
 * @param action The submit form action to be converted.
 *
 * @return A 32 bit offset that is an integer.
 */
fun toFbsActionOffset(builder: FlatBufferBuilder, action: SubmitFormAction): Int {

    // These are name-only references built the same way as for reset actions. They must be created
    // before the fields vector that collects their offsets.
    val annotationReferenceOffsets = IntArray(action.fieldNames.size)
    for ((i, fieldName) in action.fieldNames.withIndex()) {
        annotationReferenceOffsets[i] = AnnotationReference.createAnnotationReference(
            builder,
            builder.createString(fieldName),
            0,
            0,
            0,
        )
    }

    // The uri string, the fields vector and the flags are all prepared before
    // createSubmitFormAction, because no child object may be built while the table is open.
    val uri = builder.createString(action.uri)
    val fields = FbsSubmitFormAction.createFieldsVector(builder, annotationReferenceOffsets)
    val flags = toFbsSubmitFormActionFlags(action.flags)

    return FbsSubmitFormAction.createSubmitFormAction(
        builder,
        uri,
        fields,
        flags,
    )
}

/**
 * Converts a submit form action from its Flatbuffer representation to the PSPDFKit object model.
 *
 * @param submitFormAction The Flatbuffer representation submit form action to be converted.
 * @param subActions Nullable list of subActions to be performed once the action is executed.
 *
 * @return The [Action] instance that represents the Flatbuffer representation in the PSPDFKit object model.
 */
fun toAction(submitFormAction: FbsSubmitFormAction, subActions: List<Action>?): Action {
    // References with a null field name are dropped, as in the reset conversion.
    val fieldNames = ArrayList<String>(submitFormAction.fieldsLength())
    for (i in 0 until submitFormAction.fieldsLength()) {
        if (submitFormAction.fields(i).fieldName() != null) {
            fieldNames.add(submitFormAction.fields(i).fieldName())
        }
    }
    // A missing uri is passed through StringUtils.valueOrEmpty instead of reaching the constructor
    // as null.
    return SubmitFormAction(
        StringUtils.valueOrEmpty(submitFormAction.uri()),
        fieldNames,
        toSubmitFormActionFlagsEnumSet(submitFormAction.flags()),
        subActions,
    )
}

/**
 * Converts the form action flags set to a single Flatbuffer flag.
 *
 * @param flags The flags set to be converted.
 *
 * @return Flatbuffer flags that represent the provided set.
 */
@Suppress("DEPRECATION")
private fun toFbsSubmitFormActionFlags(flags: EnumSet<SubmitFormAction.SubmitFormActionFlag>): Long {
    // An empty set maps to 0. A flag with no mapping entry adds 0, so it is dropped silently.
    if (flags.isEmpty()) {
        return 0.toLong()
    }
    var fbsFlag = 0.toLong()
    for (flag in flags) {
        // Bits are ORed together, so duplicates are harmless. For example, INCLUDE_EXCLUDE and
        // XFDF give 1 or 32 = 33.
        fbsFlag = fbsFlag or (SUBMIT_FORM_ACTION_FLAGS_MAPPING[flag] ?: 0.toLong())
    }
    return fbsFlag
}

/**
 * Converts a Flatbuffer form action flag to a [SubmitFormAction.SubmitFormActionFlag] enum set.
 *
 * @param flags Flatbuffer form action flags to be converted.
 *
 * @return [SubmitFormAction.SubmitFormActionFlag] enum set
 */
@Suppress("DEPRECATION")
fun toSubmitFormActionFlagsEnumSet(flags: Long): EnumSet<SubmitFormAction.SubmitFormActionFlag> {
    val flagSet = EnumSet.noneOf(SubmitFormAction.SubmitFormActionFlag::class.java)
    // Only the bits in the mapping are tested, and any other bits are discarded. For example, 33
    // gives {INCLUDE_EXCLUDE, XFDF}, and 2048 or 4096 give an empty set.
    for ((flag, flatbufferFlag) in SUBMIT_FORM_ACTION_FLAGS_MAPPING) {
        if (flags and flatbufferFlag != 0L) {
            flagSet.add(flag)
        }
    }
    return flagSet
}
