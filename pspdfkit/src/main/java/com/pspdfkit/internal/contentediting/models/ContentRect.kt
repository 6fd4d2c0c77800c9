package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The box around the laid out text, with [offset] taken from the text block anchor.
 */
@Serializable
class ContentRect(val offset: Vec2, val size: Vec2)
