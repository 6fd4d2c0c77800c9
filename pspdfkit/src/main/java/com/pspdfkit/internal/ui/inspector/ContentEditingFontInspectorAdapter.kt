/*
 * Shows InternalFont entries of the font inspector as tinted images instead of text and keeps them
 * always enabled, while other fonts fall back to the base FontInspectorAdapter behaviour.
 * Non-internal fonts are shown as text, in italics when disabled, and unselected disabled entries
 * are marked for removal.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Font inspector adapter that supports content editing InternalFonts.
 * Those fonts are presented as images.
 */
internal class ContentEditingFontInspectorAdapter(
    context: Context,
    parent: RecyclerView,
    availableFonts: List<Font>,
    defaultFont: Font,
    listener: FontPickerInspectorView.FontPickerListener
) : FontInspectorAdapter(context, parent, availableFonts, defaultFont, listener) {

    override fun isItemEnabled(font: Font): Boolean {
        // InternalFont entries skip the base check, so they are enabled in every case.
        return if (font is InternalFont) {
            return true
        } else {
            super.isItemEnabled(font)
        }
    }

    override fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enable: Boolean, font: Font) {
        super.enableViewHolderItem(viewHolder, enable, font)
        if (font is InternalFont) {
            viewHolder.fontText.visibility = View.GONE

            // If the drawable lookup returns null, the image view is left as it was while the text
            // stays hidden.
            ContextCompat
                .getDrawable(context, font.getFontDrawable())
                ?.let { drawable ->
                    with(viewHolder.fontImage) {
                        visibility = View.VISIBLE
                        // The tint uses the text view's current color, so the image matches how
                        // the base adapter styled the text for this row.
                        setImageDrawable(ViewUtils.tintDrawable(drawable, viewHolder.fontText.currentTextColor))
                    }
                }
        } else {
            viewHolder.fontText.visibility = View.VISIBLE
            viewHolder.fontImage.visibility = View.GONE
            if (!enable) {
                viewHolder.fontText.setTypeface(null, Typeface.ITALIC)
            }
        }
        // Keeps the checkmark's transparency in step with the text view's alpha, for both image
        // and text rows.
        viewHolder.fontCheckmark.alpha = viewHolder.fontText.alpha
    }

    /**
     * True only when a font exists at the index and is not enabled; an index with no font yields
     * false.
     */
    override fun shouldRemoveUnselectedItem(index: Int): Boolean = getFontAtPosition(index)?.let { isItemEnabled(it) }?.not() ?: false

    override fun getUnsupportedFontText(view: View, font: Font): String = font.name
}
