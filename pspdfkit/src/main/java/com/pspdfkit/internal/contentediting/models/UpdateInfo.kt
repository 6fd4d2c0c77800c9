package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The state of a text block after a native command: its text and layout, its selection or cursor,
 * and the style at the selection. [version] counts the changes of its text.
 */
@Serializable
class UpdateInfo(
    val version: UInt,
    override val text: String,
    override val contentRect: ContentRect,
    val layoutView: LayoutView = LayoutView(),
    var selection: SelectionInfo? = null,
    var cursor: Cursor = Cursor(0),
    var detectedStyle: DetectedStyle = DetectedStyle()
) : UpdateInfoBase()
