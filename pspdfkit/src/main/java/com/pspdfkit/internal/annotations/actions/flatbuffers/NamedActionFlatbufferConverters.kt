package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.NamedAction.NamedActionType
import com.pspdfkit.annotations.actions.RichMediaExecuteAction.RichMediaExecuteActionType
import com.pspdfkit.internal.fbs.NamedActionType as FbsNamedActionType

/**
 * PDF names of the named actions, in the order of [NamedActionType] (the flatbuffer names without
 * "None" and "Unknown").
 */
private val PDF_NAMED_ACTION_NAMES = FbsNamedActionType.names.copyOfRange(1, FbsNamedActionType.Unknown.toInt())

/** The named action type for a PDF action name; unknown or missing names give UNKNOWN. */
internal fun pdfNamedActionTypeToNamedActionType(pdfName: String?): NamedActionType {
    val index = PDF_NAMED_ACTION_NAMES.indexOf(pdfName)
    return if (index < 0) NamedActionType.UNKNOWN else NamedActionType.values()[index]
}

/** The PDF action name of a named action type; UNKNOWN gives "Unknown". */
internal fun NamedActionType.namedActionTypeToPdfNamedActionType(): String =
    PDF_NAMED_ACTION_NAMES.getOrElse(ordinal) { FbsNamedActionType.name(FbsNamedActionType.Unknown.toInt()) }

/** The rich media command for its PDF name (case is ignored); others give UNKNOWN. */
internal fun String?.pdfRichMediaActionTypeToActionType(): RichMediaExecuteActionType =
    RichMediaExecuteActionType.values().firstOrNull { it.name.equals(this, ignoreCase = true) } ?: RichMediaExecuteActionType.UNKNOWN
