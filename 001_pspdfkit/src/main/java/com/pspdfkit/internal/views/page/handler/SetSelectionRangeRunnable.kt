package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import kotlin.math.max

/**
 * Selects the range from [selStart] to [selEnd] in [widget]. A negative start selects from the
 * beginning, a negative end selects up to the end of the text.
 */
internal class SetSelectionRangeRunnable(private val widget: ContentEditingEditText, private val selStart: Int, private val selEnd: Int) : () -> Unit {
    override fun invoke() {
        // For example, selStart -3 and selEnd -1 on a 10-character text select 0 to 10.
        widget.setSelection(max(selStart, 0), if (selEnd >= 0) selEnd else widget.length())
    }
}
