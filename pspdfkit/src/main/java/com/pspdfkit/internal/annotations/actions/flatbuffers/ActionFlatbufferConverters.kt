/*
 * Converts PDF actions between the public Action model and their flatbuffers tables, in both
 * directions. Reading starts at toAction, which converts each sub-action first, then picks the
 * concrete flatbuffers table by the union type number through typeSafeAction and builds the
 * matching public action. Writing starts at toFbsActionOffset, which serializes sub-actions before
 * the parent, because a flatbuffers table can only reference offsets that already exist in the
 * builder. Annotation additional actions pair these with a trigger event: readAdditionalActions
 * and toFbsAnnotationActionsOffset map each event through two mirrored number tables, and
 * toFbsActionType must produce the same numbers toAction switches on.
 */
@file:JvmName("ActionFlatbufferConverters")

package com.pspdfkit.internal.annotations.actions.flatbuffers

import android.util.Pair

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.document.DestinationType
import com.pspdfkit.internal.annotations.actions.AdditionalActions
import com.pspdfkit.internal.fbs.Action as FbsAction
import com.pspdfkit.internal.fbs.ActionType
import com.pspdfkit.internal.fbs.AnnotationAction
import com.pspdfkit.internal.fbs.AnnotationProperties
import com.pspdfkit.internal.fbs.GoToAction
import com.pspdfkit.internal.fbs.GoToEmbeddedAction
import com.pspdfkit.internal.fbs.GoToRemoteAction
import com.pspdfkit.internal.fbs.HideAction
import com.pspdfkit.internal.fbs.JavaScriptAction
import com.pspdfkit.internal.fbs.LaunchAction
import com.pspdfkit.internal.fbs.NamedAction
import com.pspdfkit.internal.fbs.RenditionAction
import com.pspdfkit.internal.fbs.ResetFormAction
import com.pspdfkit.internal.fbs.RichMediaExecuteAction
import com.pspdfkit.internal.fbs.SubmitFormAction
import com.pspdfkit.internal.fbs.URIAction
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import com.pspdfkit.utils.PdfLog

/**
 * Reads all subactions, the action, and merges them into a single action.
 */
fun com.pspdfkit.internal.fbs.Action?.toAction(): Action? {
    // A missing table reads as no action, so a null union field converts to null without a type
    // check.
    if (this == null) {
        return null
    }
    // With no sub-actions the list is null, not empty; sub-actions that fail to convert are
    // dropped, so the list can be shorter than subActionsLength().
    val subActions = if (this.subActionsLength() == 0) null else ArrayList<Action>(this.subActionsLength()).apply {
        for (i in 0 until subActionsLength()) {
            // Recursive: each sub-action is built with its own sub-actions first, so the call
            // depth follows the nesting depth of the tree.
            val subAction = this@toAction.subActions(i).toAction()
            if (subAction != null) {
                add(subAction)
            }
        }
    }
    // Values of the flatbuffers action type union.
    return when (this.type().toInt()) {
        // Each branch passes the empty table class for that type number to typeSafeAction, which
        // fills it from the union; a table class that does not match the number would read fields
        // from the wrong layout.
        1 -> {
            val goToAction = typeSafeAction(GoToAction())
            com.pspdfkit.annotations.actions.GoToAction(goToAction.pageIndex().toInt(), subActions)
        }
        2 -> {
            val goToRemoteAction = typeSafeAction(GoToRemoteAction())
            com.pspdfkit.annotations.actions.GoToRemoteAction(goToRemoteAction.relativePath(), goToRemoteAction.pageIndex().toInt(), subActions)
        }
        3 -> {
            val goToEmbeddedAction = typeSafeAction(GoToEmbeddedAction())
            // An openWhere of 0 is read as a new window; toFbsActionOffset writes isNewWindow the
            // same way, 0 for true and 1 for false, so the flag survives a round trip.
            ActionAccessors.createGoToEmbeddedAction(goToEmbeddedAction.relativePath(), goToEmbeddedAction.pageIndex().toInt(), goToEmbeddedAction.openWhere() == 0.toByte(), subActions)
        }
        6 -> {
            val uriAction = typeSafeAction(URIAction())
            com.pspdfkit.annotations.actions.UriAction(uriAction.uri(), subActions)
        }
        4 -> {
            val launchAction = typeSafeAction(LaunchAction())
            com.pspdfkit.annotations.actions.LaunchAction(launchAction.filePath(), subActions)
        }
        10 -> {
            val namedAction = typeSafeAction(NamedAction())
            val namedActionType = namedAction.namedAction()
            // The stored name is mapped to the public named-action type by
            // pdfNamedActionTypeToNamedActionType.
            com.pspdfkit.annotations.actions.NamedAction(pdfNamedActionTypeToNamedActionType(namedActionType), subActions)
        }
        9 -> {
            val hideAction = typeSafeAction(HideAction())
            // Hide, submit-form and reset-form go through toAction overloads that take the
            // concrete table, so their field reading lives there.
            toAction(hideAction, subActions)
        }
        11 -> {
            val submitFormAction = typeSafeAction(SubmitFormAction())
            toAction(submitFormAction, subActions)
        }
        12 -> {
            val resetFormAction = typeSafeAction(ResetFormAction())
            toAction(resetFormAction, subActions)
        }
        14 -> {
            val javaScriptAction = typeSafeAction(JavaScriptAction())
            com.pspdfkit.annotations.actions.JavaScriptAction(javaScriptAction.script(), subActions)
        }
        16 -> {
            val renditionAction = typeSafeAction(RenditionAction())
            // operationType becomes the public enum through RenditionActionType.fromValue; of the
            // referenced annotation only its object number is kept.
            ActionAccessors.createRenditionAction(
                com.pspdfkit.annotations.actions.RenditionAction.RenditionActionType.fromValue(renditionAction.operationType()),
                renditionAction.annotationReference().objectNumber(),
                renditionAction.javaScript(),
                subActions,
            )
        }
        19 -> {
            val richMediaAction = typeSafeAction(RichMediaExecuteAction())
            ActionAccessors.createRichMediaExecuteAction(
                richMediaAction.command().pdfRichMediaActionTypeToActionType(),
                richMediaAction.annotationReference().objectNumber(),
                subActions,
            )
        }
        13 -> {
            // Import-data actions read no fields of their own here, only the already converted
            // sub-actions.
            ActionAccessors.createImportDataAction(subActions)
        }
        else -> {
            // Unknown type numbers are logged with their flatbuffers name and give null, which the
            // sub-action loop of a parent then skips.
            PdfLog.e("PSPDFKit.Annotations", "Unsupported action type: ${ActionType.name(type())}")
            null
        }
    }
}

/**
 * Writes all subactions, the action, and merges them into a single action.
 */
fun Action?.toFbsActionOffset(builder: FlatBufferBuilder): Int? {
    if (this == null) {
        return null
    }
    // Sub-actions are written before the parent's table because flatbuffers only lets a table
    // reference offsets already in the builder; sub-actions that return null are left out.
    val subActionOffsets = this.subActions
        .mapNotNull { it.toFbsActionOffset(builder) }
        .toIntArray()
    val actionOffset: Int =
        when (this) {
            is com.pspdfkit.annotations.actions.GoToAction -> {
                // Go-to actions store the whole destination: its kind through toFbsDestinationType
                // plus left, top, width, height and zoom.
                GoToAction.createGoToAction(
                    builder,
                    pageIndex.toLong(),
                    this.destination.type.toFbsDestinationType(),
                    destination.left,
                    destination.top,
                    destination.width,
                    destination.height,
                    destination.zoom,
                )
            }
            is com.pspdfkit.annotations.actions.GoToRemoteAction -> {
                GoToRemoteAction.createGoToRemoteAction(
                    builder,
                    builder.createString(pdfPath),
                    pageIndex.toLong(),
                    this.destination.type.toFbsDestinationType(),
                    destination.left,
                    destination.top,
                    destination.width,
                    destination.height,
                    destination.zoom,
                )
            }
            is com.pspdfkit.annotations.actions.GoToEmbeddedAction -> {
                // isNewWindow is written as 0 for true and 1 for false, matching the openWhere
                // check in toAction.
                GoToEmbeddedAction.createGoToEmbeddedAction(
                    builder,
                    if (this.isNewWindow) 0.toByte() else 1.toByte(),
                    builder.createString(pdfPath),
                    pageIndex.toLong(),
                    this.destination.type.toFbsDestinationType(),
                    destination.left,
                    destination.top,
                    destination.width,
                    destination.height,
                    destination.zoom,
                    0.toByte(),
                )
            }
            is com.pspdfkit.annotations.actions.UriAction -> {
                URIAction.createURIAction(builder, builder.createString(uri))
            }
            is com.pspdfkit.annotations.actions.LaunchAction -> {
                LaunchAction.createLaunchAction(builder, builder.createString(path))
            }
            is com.pspdfkit.annotations.actions.NamedAction -> {
                NamedAction.createNamedAction(builder, builder.createString(namedActionType.namedActionTypeToPdfNamedActionType()), 0.toShort())
            }
            is com.pspdfkit.annotations.actions.JavaScriptAction -> {
                JavaScriptAction.createJavaScriptAction(builder, builder.createString(script))
            }
            is com.pspdfkit.annotations.actions.HideAction -> {
                // Hide, reset-form and submit-form delegate to overloads taking the builder and
                // the concrete action.
                toFbsActionOffset(builder, this)
            }
            is com.pspdfkit.annotations.actions.ResetFormAction -> {
                toFbsActionOffset(builder, this)
            }
            is com.pspdfkit.annotations.actions.SubmitFormAction -> {
                toFbsActionOffset(builder, this)
            }
            else -> {
                // Unmatched types are logged and give null; the elvis below then returns null
                // before any Action table is started, so no table is left open in the builder.
                PdfLog.e("PSPDFKit.Annotations", "Unsupported action type for writing to flatbuffers: ${this.type.name}")
                null
            }
        } ?: return null

    // The vector is built before startAction because flatbuffers does not allow creating a vector
    // while a table is in progress; it is written even when it holds no offsets.
    val subActionVectorsOffset = FbsAction.createSubActionsVector(builder, subActionOffsets)
    FbsAction.startAction(builder)
    // The type number comes from toFbsActionType and must agree with the concrete table at
    // actionOffset, since toAction chooses the table class by this number.
    FbsAction.addType(builder, this.type.toFbsActionType())
    FbsAction.addAction(builder, actionOffset)
    FbsAction.addSubActions(builder, subActionVectorsOffset)
    return FbsAction.endAction(builder)
}

/**
 * Returns null when the annotation has no additional actions; otherwise fills an AdditionalActions
 * with one entry per event whose action converts.
 */
internal fun AnnotationProperties.readAdditionalActions(): AdditionalActions? {
    val actionFbsSize = this.additionalActionsLength()
    if (actionFbsSize == 0) {
        return null
    }
    return AdditionalActions(actionFbsSize).apply {
        repeat(actionFbsSize) { index ->
            val additionalAction = this@readAdditionalActions.additionalActions(index).toAdditionalAction() ?: return@repeat
            setAction(additionalAction.first, additionalAction.second)
        }
    }
}

private fun AnnotationAction?.toAdditionalAction(): Pair<AnnotationTriggerEvent, Action>? {
    if (this == null) {
        return null
    }
    // The event is converted before the action, so an unknown event number throws even when the
    // action itself would have been dropped.
    val event = triggerEvent().toAnnotationTriggerEvent()
    val action = action().toAction() ?: return null

    return Pair(event, action)
}

/**
 * Null or empty input writes nothing and returns null, as does a map where no action could be
 * written, so the caller gets null rather than an empty vector.
 */
internal fun AdditionalActions?.toFbsAnnotationActionsOffset(builder: FlatBufferBuilder): Int? {
    if (this == null || isEmpty) {
        return null
    }
    val annotationActionOffsetList = ArrayList<Int>()
    for ((key, value) in entrySet()) {
        val actionOffset =
            value.toFbsActionOffset(builder)
        // A failed action is logged and skipped so the remaining events are still written.
        if (actionOffset == null) {
            PdfLog.e("PSPDFKit.Annotations", "Unsupported action type for writing to flatbuffers: ${value.type.name}")
            continue
        }
        // Each AnnotationAction table is started only after its action offset exists, keeping to
        // the flatbuffers rule that nested objects are finished before the parent table begins.
        AnnotationAction.startAnnotationAction(builder)
        AnnotationAction.addTriggerEvent(builder, key.toFbsTriggerEvent())
        AnnotationAction.addAction(builder, actionOffset)
        annotationActionOffsetList.add(AnnotationAction.endAnnotationAction(builder))
    }
    if (annotationActionOffsetList.isEmpty()) {
        return null
    }
    return AnnotationProperties.createAdditionalActionsVector(builder, annotationActionOffsetList.toIntArray())
}

/**
 * Numbers mirror the branches of toAction: for example URI writes 6, and toAction reads 6 back as
 * a UriAction. Types without a number here throw.
 */
private fun com.pspdfkit.annotations.actions.ActionType.toFbsActionType(): Short =
    when (this) {
        com.pspdfkit.annotations.actions.ActionType.GOTO -> 1
        com.pspdfkit.annotations.actions.ActionType.GOTO_REMOTE -> 2
        com.pspdfkit.annotations.actions.ActionType.GOTO_EMBEDDED -> 3
        com.pspdfkit.annotations.actions.ActionType.LAUNCH -> 4
        com.pspdfkit.annotations.actions.ActionType.URI -> 6
        com.pspdfkit.annotations.actions.ActionType.HIDE -> 9
        com.pspdfkit.annotations.actions.ActionType.NAMED -> 10
        com.pspdfkit.annotations.actions.ActionType.SUBMIT_FORM -> 11
        com.pspdfkit.annotations.actions.ActionType.RESET_FORM -> 12
        com.pspdfkit.annotations.actions.ActionType.RENDITION -> 16
        com.pspdfkit.annotations.actions.ActionType.RICH_MEDIA_EXECUTE -> 19
        com.pspdfkit.annotations.actions.ActionType.IMPORT_DATA -> 13
        com.pspdfkit.annotations.actions.ActionType.JAVASCRIPT -> 14
        else -> throw IllegalStateException("Unknown action type: ${this.name}")
    }

/**
 * Inverse of toFbsTriggerEvent, using 0 to 12 in the same order, so 3 reads as MOUSE_UP; any other
 * value throws.
 */
private fun Short.toAnnotationTriggerEvent(): AnnotationTriggerEvent =
    when (this.toInt()) {
        0 -> AnnotationTriggerEvent.CURSOR_ENTERS
        1 -> AnnotationTriggerEvent.CURSOR_EXITS
        2 -> AnnotationTriggerEvent.MOUSE_DOWN
        3 -> AnnotationTriggerEvent.MOUSE_UP
        4 -> AnnotationTriggerEvent.RECEIVE_FOCUS
        5 -> AnnotationTriggerEvent.LOOSE_FOCUS
        6 -> AnnotationTriggerEvent.PAGE_OPENED
        7 -> AnnotationTriggerEvent.PAGE_CLOSED
        8 -> AnnotationTriggerEvent.PAGE_VISIBLE
        9 -> AnnotationTriggerEvent.FORM_CHANGED
        10 -> AnnotationTriggerEvent.FIELD_FORMAT
        11 -> AnnotationTriggerEvent.FORM_VALIDATE
        12 -> AnnotationTriggerEvent.FORM_CALCULATE
        else -> throw IllegalStateException("Unknown trigger event: $this")
    }

/**
 * Writes each event as the number toAnnotationTriggerEvent reads back, e.g. PAGE_OPENED as 6.
 */
private fun AnnotationTriggerEvent.toFbsTriggerEvent(): Short {
    return when (this) {
        AnnotationTriggerEvent.CURSOR_ENTERS -> 0
        AnnotationTriggerEvent.CURSOR_EXITS -> 1
        AnnotationTriggerEvent.MOUSE_DOWN -> 2
        AnnotationTriggerEvent.MOUSE_UP -> 3
        AnnotationTriggerEvent.RECEIVE_FOCUS -> 4
        AnnotationTriggerEvent.LOOSE_FOCUS -> 5
        AnnotationTriggerEvent.PAGE_OPENED -> 6
        AnnotationTriggerEvent.PAGE_CLOSED -> 7
        AnnotationTriggerEvent.PAGE_VISIBLE -> 8
        AnnotationTriggerEvent.FORM_CHANGED -> 9
        AnnotationTriggerEvent.FIELD_FORMAT -> 10
        AnnotationTriggerEvent.FORM_VALIDATE -> 11
        AnnotationTriggerEvent.FORM_CALCULATE -> 12
        else -> throw IllegalStateException("Unknown trigger event: $this")
    }
}

/**
 * Maps each destination kind to a number from 0 to 7 for the go-to tables; any kind outside these
 * eight throws.
 */
private fun DestinationType.toFbsDestinationType(): Short {
    return when (this) {
        DestinationType.FitPage -> 0
        DestinationType.OriginAndZoom -> 1
        DestinationType.FitWidth -> 2
        DestinationType.FitHeight -> 3
        DestinationType.FitRectangle -> 4
        DestinationType.FitPageBoundingBox -> 5
        DestinationType.FitPageBoundingBoxWidth -> 6
        DestinationType.FitPageBoundingBoxHeight -> 7
        else -> throw IllegalStateException("Unknown destination type: $this")
    }
}

/**
 * Extension method to get the union item from the flatbuffers Action.
 *
 * The generic parameter is required because the flatbuffers Action has a function
 * that returns a non-safe generic with an unbound generic type parameter.
 *
 * To solve this, we can pass an object to this generic function that uniquely identifies the
 * base type of the action, so the cast won't fail (unless someone casts completely differently, but
 * that's on them to fix).
 */
@Suppress("UNCHECKED_CAST")
fun <T : Table> FbsAction.typeSafeAction(obj: T): T {
    // The passed table is filled in place by action(obj) and returned under its own type, so the
    // result is the same object the caller supplied.
    return this.action(obj) as T
}
