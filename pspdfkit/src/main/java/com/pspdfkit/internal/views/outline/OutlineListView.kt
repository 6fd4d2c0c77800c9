/*
 * Builds the table-of-contents page in code: a filter field, a message for when nothing can be
 * shown, and a list below. Each setDocument replaces the OutlineAdapter with a new one for the
 * document's outline. The new adapter carries over the current filter text, the page-label setting
 * and the stored theme. Typing filters the current adapter, which reports back through the three
 * listener interfaces implemented here: entry clicks, whether the message shows, and load
 * completion, which is ignored.
 */
package com.pspdfkit.internal.views.outline

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.adapters.OutlineAdapter

/**
 * The table of contents tab: the document's outline as an expandable tree with a filter field
 * above it. A tap on an entry is handed to the listener and closes the outline.
 */
@SuppressLint("ViewConstructor")
internal class OutlineListView(
    context: Context,
    private val onItemTappedListener: OnItemTappedListener<OutlineElement>,
) : OutlinePagerBaseView<OutlineElement>(context),
    OutlineAdapter.OnMultilevelItemClickListener,
    OutlineAdapter.OnNoMatchesFoundListener,
    OutlineAdapter.OnLoadingOutlineListCompleted {

    /**
     * Its text outlives document changes, because setDocument reads it to start each new adapter
     * filtered.
     */
    private val filterField = EditText(context)
    private val recyclerView = RecyclerView(context)
    private val emptyText = TextView(context)
    /**
     * Null until the first setDocument call; typing before then filters nothing.
     */
    private var adapter: OutlineAdapter? = null
    /**
     * Stored so that an adapter created later by setDocument still gets the theme.
     */
    private var themeConfiguration: OutlineViewThemeConfiguration? = null

    init {
        val padding = ViewUtils.dpToPx(context, 16)
        filterField.hint = LocalizationUtils.getString(context, R.string.pspdf__activity_menu_search)
        filterField.setSingleLine()
        filterField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit; a null Editable filters with the empty string.
                adapter?.filter(s?.toString().orEmpty())
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        emptyText.text = LocalizationUtils.getString(context, R.string.pspdf__outline_empty)
        emptyText.setPadding(padding, padding, padding, padding)
        // Hidden until setDocument finds an empty outline or the adapter asks for the message.
        emptyText.visibility = View.GONE

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(filterField, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The message sits between the field and the list, not on top of the list.
        content.addView(emptyText, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        content.addView(recyclerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__activity_menu_outline)

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_outline

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // A null document gives an empty outline, so the message is shown.
        val outline = document?.getOutline().orEmpty()
        emptyText.visibility = if (outline.isEmpty()) View.VISIBLE else View.GONE
        // Empty filter text is passed as null, and any other text starts the new adapter filtered;
        // this view is passed three times, as the click, no-match and load-completed listener.
        adapter = OutlineAdapter(context, outline, recyclerView, this, this, this, filterField.text.toString().ifEmpty { null }).also {
            it.setShowPageLabels(showPageLabels)
            // The theme is applied only if applyTheme has already run; otherwise applyTheme later
            // themes this adapter itself.
            themeConfiguration?.let { theme -> applyThemeToAdapter(it, theme) }
            recyclerView.adapter = it
        }
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        this.themeConfiguration = themeConfiguration
        setBackgroundColor(themeConfiguration.backgroundColor)
        filterField.setTextColor(themeConfiguration.defaultTextColor)
        emptyText.setTextColor(themeConfiguration.defaultTextColor)
        adapter?.let { applyThemeToAdapter(it, themeConfiguration) }
    }

    private fun applyThemeToAdapter(adapter: OutlineAdapter, themeConfiguration: OutlineViewThemeConfiguration) {
        adapter.setDefaultTextColor(themeConfiguration.defaultTextColor)
        adapter.setGroupIndicatorIconColor(themeConfiguration.groupIndicatorIconColor)
        // Rebinds every row, so that rows already on screen pick up the new colours.
        adapter.notifyDataSetChanged()
    }

    /** Whether entries show their page labels instead of page numbers; applies from the next document. */
    var showPageLabels = true

    override fun onOutlineElementContainerClick(outlineElement: OutlineElement) {
        // The hide notification goes out before the listener learns of the tapped entry.
        notifyOnHideListener()
        onItemTappedListener.onItemTapped(this, outlineElement)
    }

    override fun showEmptyMessage(show: Boolean) {
        // The adapter drives this callback, and it overrides whatever visibility setDocument last
        // set.
        emptyText.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onLoadingOutlineListCompleted() {}
}
