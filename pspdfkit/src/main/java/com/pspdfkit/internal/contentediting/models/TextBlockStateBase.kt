package com.pspdfkit.internal.contentediting.models

/**
 * The state of a text block that the application controls: where it sits, how wide it may grow,
 * how its lines are aligned and spaced.
 */
abstract class TextBlockStateBase {
    /** The anchor in page units (top-left origin). */
    abstract val anchor: Vec2

    /** The width the lines wrap at; null lets the lines take the width of their text. */
    abstract val maxWidth: Float?

    abstract val alignment: Alignment

    abstract val lineSpacingFactor: Float
}
