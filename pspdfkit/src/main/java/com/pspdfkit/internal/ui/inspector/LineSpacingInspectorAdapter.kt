/*
 * Shows line spacing values as RecyclerView rows and places a checkmark on the selected one. If an
 * unsupported initial value is given, it goes first in the list and is shown checked, italic and
 * at half opacity. A tap on a row tells the listener, clears the old checkmark through the parent
 * RecyclerView and stores the new selection. A row that holds the unsupported value is removed
 * once the selection moves off it.
 */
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
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import java.text.DecimalFormat

/**
 * The parent RecyclerView is kept so that a click can reach the bound holder of a different row.
 */
internal class LineSpacingInspectorAdapter(
    private val context: Context,
    private val parent: androidx.recyclerview.widget.RecyclerView,
    supportedLineSpacings: List<Float>,
    private var selectedLineSpacing: Float?,
    private val unsupportedInitialValue: Float?,
    private val listener: ContentEditingLineSpacingPickerView.LineSpacingPickerListener,
) : androidx.recyclerview.widget.RecyclerView.Adapter<LineSpacingInspectorAdapter.LineSpacingInspectorViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Mutable because removeItem can shrink it. Example: unsupported 1.3 and supported [1.0, 1.5]
     * give [1.3, 1.0, 1.5].
     */
    private val availableLineSpacings: MutableList<Float> by lazy {
        unsupportedInitialValue?.let {
            listOf(it).plus(supportedLineSpacings).toMutableList()
        } ?: supportedLineSpacings.toMutableList()
    }

    /**
     * Drops trailing zeros and keeps at most two decimals: 1.0 shows as "1" and 1.333 as "1.33".
     */
    private val formatter: DecimalFormat = DecimalFormat("#.##")

    class LineSpacingInspectorViewHolder(root: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(root) {
        val fontSizeText: TextView = root.findViewById(R.id.pspdf__font_view)
        val fontSizeCheckmark: ImageView = root.findViewById(R.id.pspdf__font_checkmark)

        fun isEnabled(): Boolean {
            return itemView.isEnabled
        }

        fun setEnabled(enabled: Boolean) {
            itemView.isEnabled = enabled
            if (enabled) {
                fontSizeText.setTypeface(null, Typeface.NORMAL)
                fontSizeText.alpha = 1f
                fontSizeCheckmark.alpha = 1f
            } else {
                fontSizeText.setTypeface(null, Typeface.ITALIC)
                fontSizeText.alpha = 0.5f
                fontSizeCheckmark.alpha = 0.5f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): LineSpacingInspectorViewHolder {
        return LineSpacingInspectorViewHolder(inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false))
    }

    override fun getItemCount(): Int = availableLineSpacings.size

    override fun onBindViewHolder(viewHolder: LineSpacingInspectorViewHolder, position: Int) {
        val lineSpacing = availableLineSpacings[position]
        // The second condition checks the first row when it holds the unsupported value, even if
        // selectedLineSpacing is something else.
        if (lineSpacing == selectedLineSpacing || (lineSpacing == unsupportedInitialValue && position == 0)) {
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        } else {
            viewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
        }
        viewHolder.fontSizeText.text = formatter.format(lineSpacing)
        viewHolder.setEnabled(lineSpacing != unsupportedInitialValue)
        viewHolder.itemView.setOnClickListener {
            listener.onLineSpacingSelected(lineSpacing)

            // A null selection falls back to 0, which is where the unsupported value sits if there
            // is one.
            val index = selectedLineSpacing?.let { availableLineSpacings.indexOf(it) } ?: 0
            val previousViewHolder = parent.findViewHolderForAdapterPosition(index) as? LineSpacingInspectorViewHolder
            if (previousViewHolder != null) {
                previousViewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
                // Remove invalid values from the recycler view.
                if (shouldRemoveUnselectedItem(index)) {
                    removeItem(index)
                }
            } else {
                notifyItemChanged(index)
            }
            // Updated only after the old row is handled, so the index lookup above uses the
            // previous selection.
            selectedLineSpacing = lineSpacing
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }
        viewHolder.itemView.tag = lineSpacing
    }

    protected fun shouldRemoveUnselectedItem(index: Int): Boolean {
        return availableLineSpacings[index] == unsupportedInitialValue
    }

    private fun removeItem(index: Int) {
        try {
            // An out-of-range index throws here and the exception is ignored, so the list and the
            // adapter both stay unchanged.
            availableLineSpacings.removeAt(index)
            notifyItemRemoved(index)
        } catch (e: Exception) {
            // Ignored.
        }
    }

    private fun applyEnabledStateToViewHolder(viewHolder: LineSpacingInspectorViewHolder, enabled: Boolean) {
        viewHolder.setEnabled(enabled)
    }
}
