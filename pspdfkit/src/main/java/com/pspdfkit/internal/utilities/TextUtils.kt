package com.pspdfkit.internal.utilities

import android.widget.TextView

/**
 * Limit counts the three-character ellipsis, so truncated text is never longer than this.
 */
private const val DEFAULT_TEXT_LENGTH_LIMIT = 20

/**
 * Sets the passed string but truncates it if necessary to prevent unaesthetic extra wide TextViews
 * when the text length becomes to long.
 */
internal fun TextView.setTextWithFixedLength(text: String?) {
    // A null argument throws a NullPointerException despite the nullable type. For example, 25
    // characters become the first 17 plus "...", giving exactly 20.
    this.text =
        if (text!!.length <= DEFAULT_TEXT_LENGTH_LIMIT) {
            text
        } else {
            // Keep room for the trailing ellipsis within the limit.
            text.substring(0, DEFAULT_TEXT_LENGTH_LIMIT - 3) + "..."
        }
}
