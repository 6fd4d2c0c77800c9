package com.pspdfkit.internal.views.contentediting

import android.text.SpannableStringBuilder

/**
 * Text built from the native layout of a text block; input filters pass it on without sending it
 * to the native editor again.
 */
internal class ContentSpannableStringBuilder : SpannableStringBuilder {
    constructor(text: CharSequence) : super(text)

    constructor(text: CharSequence, start: Int, end: Int) : super(text, start, end)
}
