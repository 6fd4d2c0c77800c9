package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Base class for adapters that want to display a list of fonts with a checkmark to indicate the
 * state of item selection.
 *
 */
public open class FontInspectorAdapter : RecyclerView.Adapter<FontInspectorAdapter.FontInspectorViewHolder> {

    private val availableFonts: MutableList<Font>

    private val parent: RecyclerView

    private val listener: FontPickerInspectorView.FontPickerListener

    val context: Context

    private var selectedFont: Font

    private val inflater: LayoutInflater

    /**
     * @return The font at the given index;
     */
    protected fun getFontAtPosition(index: Int): Font? = availableFonts.getOrNull(index)

    constructor(
        context: Context,
        parent: RecyclerView,
        initialFonts: List<Font>,
        defaultFont: Font,
        listener: FontPickerInspectorView.FontPickerListener,
    ) {
        this.context = context
        this.parent = parent
        // Copied, so removing items never changes the caller's list.
        this.availableFonts = initialFonts.toMutableList()
        this.selectedFont = defaultFont
        this.listener = listener
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): FontInspectorViewHolder {
        return FontInspectorViewHolder(
            inflater.inflate(
                R.layout.pspdf__view_inspector_font_list_item,
                parent,
                false,
            ),
        )
    }

    override fun getItemCount(): Int {
        return availableFonts.size
    }

    // Whether the given font item should be enabled or disabled.
    // The default implementation just checks if the font could be found on the system.
    protected open fun isItemEnabled(font: Font): Boolean {
        // A font whose typeface could not be loaded shows as disabled and cannot be clicked.
        return font.defaultTypeface != null
    }

    override fun onBindViewHolder(viewHolder: FontInspectorViewHolder, position: Int) {
        val font: Font = availableFonts[position]

        viewHolder.fontText.typeface = font.defaultTypeface

        // Check if the item is enabled.
        val enable: Boolean = isItemEnabled(font)
        enableViewHolderItem(viewHolder, enable, font)

        // Compares by equality, so if several list entries equal selectedFont, every one of them
        // shows the checkmark.
        viewHolder.fontCheckmark.visibility = if (font == selectedFont) View.VISIBLE else View.INVISIBLE

        // If enabled, listen to click events.
        if (enable) {
            // Disabled rows get no click listener. A recycled holder keeps any listener from an
            // earlier enabled bind, but the row itself is disabled in that case.
            viewHolder.itemView.setOnClickListener {
                // Runs before selectedFont is updated, so the listener sees the new font while the
                // adapter still holds the old one. If the old font is not in the list, oldIndex is
                // -1, no holder is found and notifyItemChanged(-1) is called.
                listener.onFontSelected(font)
                // Previously selected item.
                val oldIndex: Int = availableFonts.indexOf(selectedFont)
                // Only a bound, on-screen row can be edited in place; an off-screen row is rebound
                // through notifyItemChanged, which redraws its checkmark from selectedFont.
                val oldHolder: RecyclerView.ViewHolder? = parent.findViewHolderForAdapterPosition(oldIndex)
                if (oldHolder is FontInspectorViewHolder) {
                    oldHolder.fontCheckmark.visibility = View.INVISIBLE
                    // Removal is only offered when the old row was on screen; an off-screen old
                    // row is never removed here.
                    if (shouldRemoveUnselectedItem(oldIndex)) {
                        removeItem(oldIndex)
                    }
                } else {
                    notifyItemChanged(oldIndex)
                }

                // Update currently selected item.
                selectedFont = font
                // Sets this row's checkmark directly instead of rebinding it, so the row does not
                // flicker; a later bind gives the same result because selectedFont now equals
                // font.
                viewHolder.fontCheckmark.visibility = View.VISIBLE
            }
        }

        // Set the holder id, so we can search for it later.
        viewHolder.itemView.tag = font
    }

    /**
     * Called each time an item is unselected so as to allow the child class to remove the item from the RecyclerView.
     *
     * @param index The index of an item that we just unselected.
     * @return True, if the item should be removed from the list.
     */
    protected open fun shouldRemoveUnselectedItem(index: Int): Boolean {
        return false
    }

    /**
     * Removes the element from the list of available fonts.
     */
    private fun removeItem(index: Int) {
        // An index of -1 or one past the end throws; the list and the RecyclerView are left
        // unchanged.
        try {
            availableFonts.removeAt(index)
            notifyItemRemoved(index)
        } catch (ignore: Exception) {
            // Index is out of bounds.
            // Do nothing.
        }
    }

    protected open fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enable: Boolean, font: Font) {
        if (enable) {
            viewHolder.fontText.text = font.name
            viewHolder.fontText.alpha = 1.0f
            viewHolder.itemView.isEnabled = true
        } else {
            // Disabled rows show the missing-font text in place of the plain name, at half
            // opacity.
            viewHolder.fontText.text = getUnsupportedFontText(viewHolder.fontText, font)
            viewHolder.fontText.alpha = 0.5f
            viewHolder.itemView.isEnabled = false
        }
    }

    protected open fun getUnsupportedFontText(view: View, font: Font): String {
        return LocalizationUtils.getString(context, R.string.pspdf__font_missing, view, font.name)
    }

    /**
     * Just a standard view holder for font item. Can be used from Java.
     */
    public class FontInspectorViewHolder : RecyclerView.ViewHolder {

        public val fontText: TextView

        public val fontCheckmark: View

        public val fontImage: ImageView

        public constructor(root: View) : super(root) {
            this.fontText = root.findViewById(R.id.pspdf__font_view)
            this.fontCheckmark = root.findViewById(R.id.pspdf__font_checkmark)
            this.fontImage = root.findViewById(R.id.pspdf__fontname_image)
        }
    }
}
