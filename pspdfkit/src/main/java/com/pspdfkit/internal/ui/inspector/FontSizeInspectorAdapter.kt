package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

internal class FontSizeInspectorAdapter(
    context: Context,
    private val parent: RecyclerView,
    initialFontSizes: MutableList<Int>,
    private var selectedFontSize: Int?,
    private val unsupportedInitialValue: String?,
    private val listener: FontPickerInspectorView.FontSizePickerListener,
) : RecyclerView.Adapter<FontSizeInspectorAdapter.FontSizeInspectorViewHolder>() {

    companion object {

        const val UNSUPPORTED_VALUE: Int = -1
    }

    private val inflater = LayoutInflater.from(context)

    private val availableFontSizes = if (unsupportedInitialValue != null) {
        // The unsupported entry is placed first, at index 0, and only when a label for it is
        // given. For example, sizes [8, 12] with a label become [-1, 8, 12].
        listOf(UNSUPPORTED_VALUE).plus(initialFontSizes).toMutableList()
    } else {
        initialFontSizes.toMutableList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int) = FontSizeInspectorViewHolder(
        inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false),
    )

    override fun getItemCount() = availableFontSizes.size

    override fun onBindViewHolder(viewHolder: FontSizeInspectorViewHolder, position: Int) {
        val fontSize = availableFontSizes[position]

        // Apply the selected style to the current view.
        if (selectedFontSize == null || fontSize != selectedFontSize) {
            // The unsupported row at position 0 is checked while no real size is selected, for
            // example when selectedFontSize is null or not in the list.
            if (fontSize != UNSUPPORTED_VALUE || position != 0) {
                viewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
            } else {
                viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
            }
        } else {
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }
        viewHolder.fontSizeText.text = if (fontSize == UNSUPPORTED_VALUE) {
            unsupportedInitialValue
        } else {
            fontSize.toString()
        }
        applyEnabledStateToViewHolder(viewHolder, fontSize != UNSUPPORTED_VALUE)
        // Unlike the font adapter, disabled rows still get a listener. The listener can receive -1
        // for the unsupported entry, although the item view is disabled.
        viewHolder.itemView.setOnClickListener {
            // Called before selectedFontSize changes, so the adapter still holds the previous
            // value during the callback.
            listener.onFontSelected(fontSize)

            // Previously selected item.
            val oldIndex = selectedFontSize?.let { availableFontSizes.indexOf(it) } ?: 0

            // Clear previous checkmark.
            val oldViewHolder = parent.findViewHolderForAdapterPosition(oldIndex)

            if (oldViewHolder is FontSizeInspectorViewHolder) {
                oldViewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
                // Clicking away from the unsupported entry removes it for good, so it cannot be
                // chosen again. This only happens when its row is on screen.
                if (shouldRemoveUnselectedItem(oldIndex)) {
                    removeItem(oldIndex)
                }
            } else {
                notifyItemChanged(oldIndex)
            }

            // Update currently selected item.
            selectedFontSize = fontSize
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }

        // Set the holder id, so we can search for it later.
        viewHolder.itemView.tag = fontSize
    }

    /**
     * Called each time an item is unselected to decide whether the item should be removed from the RecyclerView.
     *
     * @param index The index of an item that we just unselected.
     * @return True, if the item should be removed from the list.
     */
    protected fun shouldRemoveUnselectedItem(index: Int): Boolean {
        // Throws for -1; this is reached only with an index whose holder was found.
        return availableFontSizes[index] == UNSUPPORTED_VALUE
    }

    /**
     * Removes the element from the list of available font sizes.
     */
    private fun removeItem(index: Int) {
        try {
            availableFontSizes.removeAt(index)
            notifyItemRemoved(index)
        } catch (ignore: Exception) {
            // Index is out of bounds.
        }
    }

    /**
     * Applies the given enabled state to the view holder.
     */
    private fun applyEnabledStateToViewHolder(viewHolder: FontSizeInspectorViewHolder, enabled: Boolean) {
        viewHolder.isEnabled = enabled
    }

    internal class FontSizeInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val fontSizeText = root.findViewById<TextView>(R.id.pspdf__font_view)

        val fontSizeCheckmark = root.findViewById<ImageView>(R.id.pspdf__font_checkmark)

        var isEnabled: Boolean
            get() = itemView.isEnabled
            set(enabled) {
                itemView.isEnabled = enabled
                if (enabled) {
                    // A null family keeps the TextView's current family and changes only its
                    // style.
                    fontSizeText.setTypeface(null, Typeface.NORMAL)
                    fontSizeText.alpha = 1.0f
                    fontSizeCheckmark.alpha = 1.0f
                } else {
                    // Show the item as disabled.
                    fontSizeText.setTypeface(null, Typeface.ITALIC)
                    fontSizeText.alpha = 0.5f
                    fontSizeCheckmark.alpha = 0.5f
                }
            }
    }
}
