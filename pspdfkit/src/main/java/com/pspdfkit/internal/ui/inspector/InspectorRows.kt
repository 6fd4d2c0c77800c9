package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Builds the plain rows the inspector views are made of: a label, and a row of choices of which
 * one is selected.
 */
internal object InspectorRows {

    fun padding(context: Context): Int = ViewUtils.dpToPx(context, 16)

    fun label(context: Context, text: String?): TextView = TextView(context).apply {
        this.text = text
        textSize = 14f
        val p = padding(context)
        setPadding(p, p / 2, p, p / 2)
    }

    /**
     * A horizontal row with one entry per label; [onPick] gets the index of the entry clicked.
     * Only the selected entry is shown selected (bold, full opacity).
     */
    fun choiceRow(context: Context, labels: List<String>, selectedIndex: Int, onPick: (Int) -> Unit): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val p = padding(context)
        row.setPadding(p / 2, 0, p / 2, p / 2)
        labels.forEachIndexed { index, text ->
            val entry = TextView(context)
            entry.text = text
            entry.gravity = Gravity.CENTER
            entry.setPadding(p / 2, p / 2, p / 2, p / 2)
            entry.setOnClickListener {
                select(row, index)
                onPick(index)
            }
            row.addView(entry, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        select(row, selectedIndex)
        return row
    }

    fun select(row: LinearLayout, selectedIndex: Int) {
        for (i in 0 until row.childCount) {
            val entry = row.getChildAt(i) as TextView
            val selected = i == selectedIndex
            entry.isSelected = selected
            entry.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            entry.alpha = if (selected) 1f else 0.6f
        }
    }
}
