/*
 * Serializable value pairing two floats named bottom and top.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses the property names bottom and top as keys.
 */
@Serializable
internal class LineSpacing(val bottom: Float, val top: Float)
