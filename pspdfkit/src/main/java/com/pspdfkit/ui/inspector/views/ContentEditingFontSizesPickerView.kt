package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import com.pspdfkit.internal.ui.inspector.FontSizeInspectorAdapter

/**
 * The font size list of the content editing styling bar. A current size that is not among
 * [fontSizes] is shown first, as [unsupportedCurrentValue].
 */
@SuppressLint("ViewConstructor")
class ContentEditingFontSizesPickerView(
    context: Context,
    fontSizes: List<Int>,
    currentFontSize: Int?,
    unsupportedCurrentValue: String?,
    listener: FontSizePickerListener
) : FontPickerInspectorView(context, { list ->
    FontSizeInspectorAdapter(context, list, fontSizes.toMutableList(), currentFontSize, unsupportedCurrentValue, listener)
})
