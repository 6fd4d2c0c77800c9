package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

/**
 * Places the cursor at [selStart] in [widget], or at the end of the text if it is negative.
 */
internal class SetSelectionStartRunnable(private val widget: ContentEditingEditText, private val selStart: Int) : () -> Unit {
    override fun invoke() {
        // Any negative value, not just -1, moves the cursor to the end.
        widget.setSelection(if (selStart < 0) widget.length() else selStart)
    }
}
