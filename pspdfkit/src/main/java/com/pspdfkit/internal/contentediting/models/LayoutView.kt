package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The laid out lines of a text block; the texts of all elements, in order, make up its text.
 */
@Serializable
class LayoutView(val lines: List<Line> = emptyList())

/**
 * A line of a text block, placed at [offset] from the anchor.
 */
@Serializable
class Line(val offset: Vec2, val elements: List<Element> = emptyList()) {
    val text: String
        get() = elements.joinToString("") { it.text }
}

/**
 * A run of text in one [style].
 */
@Serializable
class Element(val text: String, val style: StyleInfo = StyleInfo())
