package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import com.pspdfkit.internal.ui.inspector.ContentEditingFontInspectorAdapter
import com.pspdfkit.ui.fonts.Font

/** The font list of the content editing styling bar; fonts drawn by the editor are always offered. */
@SuppressLint("ViewConstructor")
class ContentEditingFontNamesPickerView(
    context: Context,
    availableFonts: List<Font>,
    defaultFont: Font,
    listener: FontPickerListener
) : FontPickerInspectorView(context, { list -> ContentEditingFontInspectorAdapter(context, list, availableFonts, defaultFont, listener) })
