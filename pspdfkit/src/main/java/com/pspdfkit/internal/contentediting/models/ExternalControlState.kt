package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The application-controlled state of a text block, sent with every command so the native layout
 * uses the same anchor, width, alignment and line spacing.
 */
@Serializable
class ExternalControlState(
    override var anchor: Vec2,
    override var maxWidth: Float? = null,
    override var alignment: Alignment = Alignment.START,
    override var lineSpacingFactor: Float = 1f
) : TextBlockStateBase() {
    fun copy() = ExternalControlState(anchor, maxWidth, alignment, lineSpacingFactor)
}
