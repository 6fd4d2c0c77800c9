package com.pspdfkit.internal.contentediting.models

/**
 * The styles that apply to a text block as a whole.
 */
class TextBlockStyleInfo(val alignment: Alignment, val lineSpacingFactor: Float)
