/*
 * Shows annotation items in a RecyclerView, grouped by page. addItems sorts each incoming batch by
 * page index, inserts a page header whenever the page changes, and keeps one footer at the end
 * with the annotation count and a progress bar. Binding uses the colors and icons stored by
 * applyTheme. Edit mode and the current PdfConfiguration decide whether each row shows a delete
 * button and a drag handle. Drag callbacks from AnnotationsItemTouchHelper reorder displayedItems
 * in place and report the moved item, the item it landed on and a direction code to the listener.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.utils.annotations.AnnotationsItemTouchHelper
import java.util.Collections

class AnnotationRecyclerAdapter(
    val context: Context,
    val listener: AnnotationRecyclerAdapterListener,
) : RecyclerView.Adapter<AnnotationRecyclerAdapter.ViewHolder>(),
    AnnotationsItemTouchHelper.DragDropListener {

    private val inflater: LayoutInflater
    val displayedItems: MutableList<ListItem> = ArrayList()

    /**
     * Counts only annotation rows added since the last clearItems, never headers or the footer;
     * the footer text is built from it.
     */
    var annotationCount = 0
        private set

    private var defaultTextColor = Color.BLACK
    private var defaultInfoTextColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var deleteIcon: Drawable? = null
    /**
     * Drawable resource id for the drag handle; it stays 0 until applyTheme runs.
     */
    private var dragHandleIcon = 0
    private var dragHandleIconColor = Color.BLACK

    /**
     * Every assignment refreshes the whole list, even when the value is unchanged, so the footer's
     * progress bar follows the fetch state.
     */
    var isFetchingAnnotationsInProgress = false
        set(fetchingAnnotationsInProgress) {
            field = fetchingAnnotationsInProgress
            notifyDataSetChanged()
        }

    /**
     * Rebinds only on a real change, because edit mode switches the delete button and drag handle
     * visibility on every annotation row.
     */
    var isEditing = false
        set(editing) {
            if (editing != field) {
                field = editing
                notifyDataSetChanged()
            }
        }

    /**
     * While this is null, no row shows a delete button or drag handle and canBeDragged returns
     * false.
     */
    var currentConfiguration: PdfConfiguration? = null

    init {
        inflater = LayoutInflater.from(context)
        // Row identity comes from getItemId, which returns each item's itemId, so RecyclerView can
        // track rows across notifyDataSetChanged.
        setHasStableIds(true)
    }

    /**
     * The delete icon is tinted once here, while the drag handle drawable is rebuilt on each bind
     * from the stored id and color; info text uses a brightened form of the text color.
     */
    internal fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        backgroundColor = themeConfiguration.backgroundColor
        defaultTextColor = themeConfiguration.defaultTextColor
        defaultInfoTextColor = ColorUtils.brightenColor(defaultTextColor)
        deleteIcon =
            ViewUtils.getDrawable(context, themeConfiguration.annotationsDeleteIcon, themeConfiguration.annotationsDeleteIconColor)
        dragHandleIconColor = themeConfiguration.annotationsDragHandleIconColor
        dragHandleIcon = themeConfiguration.annotationsDragHandleIcon
        notifyDataSetChanged()
    }

    /**
     * Clearing first resets annotationCount and empties the list, so grouping starts fresh with no
     * previous page.
     */
    fun setListItems(listItems: List<ListItem>) {
        clearItems()
        addItems(listItems)
    }

    fun addItems(listItems: List<ListItem>) {
        // Sort annotations by page and add headers for annotations belonging to the same page.
        val sortedAnnotations = listItems.sortedBy { it.pageIndex }
        // When appending, the old footer is removed first so the last remaining item's page
        // continues; for example [H0, a0, F] plus [a0', a2] becomes [H0, a0, a0', H2, a2, F].
        var lastPageIndex = -1
        displayedItems.removeAll { it is ListItem.FooterListItem }
        if (displayedItems.isNotEmpty()) {
            lastPageIndex = displayedItems[displayedItems.size - 1].pageIndex
        }
        for (listItem in sortedAnnotations) {
            // Headers and footers in the input are dropped, because the adapter creates its own.
            if (listItem is ListItem.PageHeaderListItem) continue
            if (listItem is ListItem.FooterListItem) continue
            val annotationPage = listItem.pageIndex
            // Items with a negative page index get no header and leave lastPageIndex unchanged;
            // since the batch is sorted, they come first and join whatever group precedes them.
            if (annotationPage != lastPageIndex && annotationPage > -1) {
                lastPageIndex = annotationPage

                // Add header item representing a page before adding annotations from this page.
                displayedItems.add(ListItem.PageHeaderListItem(annotationPage))
            }
            annotationCount++
            displayedItems.add(listItem)
        }
        // The footer is added only to a non-empty list, so an empty list shows no count and no
        // progress bar.
        if (displayedItems.size > 0) {
            displayedItems.add(ListItem.FooterListItem())
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        displayedItems.clear()
        annotationCount = 0
        notifyDataSetChanged()
    }

    /**
     * Any item that is neither a header nor a footer is bound as an annotation row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = displayedItems[position]
        return if (item is ListItem.PageHeaderListItem) {
            HEADER_VIEW_TYPE
        } else if (item is ListItem.FooterListItem) {
            FOOTER_VIEW_TYPE
        } else {
            ITEM_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                // The header layout's root must be a TextView, because HeaderViewHolder casts
                // itemView to one.
                val textView = inflater.inflate(R.layout.pspdf__outline_pager_annotation_page_item, parent, false)
                ViewHolder.HeaderViewHolder(textView)
            }
            FOOTER_VIEW_TYPE -> {
                val footerView = inflater.inflate(R.layout.pspdf__outline_pager_list_footer, parent, false)
                ViewHolder.FooterViewHolder(footerView)
            }
            else -> {
                val rootView = inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, parent, false)
                ViewHolder.AnnotationViewHolder(rootView)
            }
        }
    }

    override fun getItemCount() = displayedItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every holder type gets the theme background, including headers and the footer.
        holder.itemView.setBackgroundColor(backgroundColor)
        val item = displayedItems[position]
        if (holder is ViewHolder.AnnotationViewHolder) {
            bindViewHolderToItem(holder, item)
        } else if (holder is ViewHolder.FooterViewHolder) {
            // annotationCount both selects the plural form and fills the number into the string.
            val annotationQuantity = LocalizationUtils.getQuantityString(
                context,
                R.plurals.pspdf__annotations_number,
                holder.annotationListFooterView,
                annotationCount,
                annotationCount,
            )
            holder.annotationListFooterView.setTextColor(defaultTextColor)
            holder.annotationListFooterView.text = annotationQuantity

            // INVISIBLE rather than GONE keeps the bar's space, so the footer layout does not
            // shift when fetching starts or stops.
            if (isFetchingAnnotationsInProgress) {
                holder.annotationListFooterViewProgressBar.visibility = View.VISIBLE
            } else {
                holder.annotationListFooterViewProgressBar.visibility = View.INVISIBLE
            }
        } else if (holder is ViewHolder.HeaderViewHolder) {
            holder.textView.text = item.getTitle(context)
        }
    }

    /**
     * Each optional part (title, info, icon) is set to GONE when the item returns null for it.
     */
    private fun bindViewHolderToItem(viewHolder: ViewHolder.AnnotationViewHolder, item: ListItem) {
        val itemTitle = item.getTitle(context)
        viewHolder.annotationTitle.text = itemTitle
        viewHolder.annotationTitle.setTextColor(defaultTextColor)
        // The ellipsis side follows the layout direction: START in right-to-left layouts, END
        // otherwise.
        viewHolder.annotationTitle.setEllipsize(if (ViewUtils.isLayoutDirectionRtl(context)) TextUtils.TruncateAt.START else TextUtils.TruncateAt.END)
        viewHolder.annotationTitle.visibility = if (itemTitle != null) View.VISIBLE else View.GONE

        val itemInfo = item.getInfo(context)
        viewHolder.annotationInfo.text = itemInfo
        viewHolder.annotationInfo.setTextColor(defaultInfoTextColor)
        viewHolder.annotationInfo.visibility = if (itemInfo != null) View.VISIBLE else View.GONE

        val typeDrawable = item.getIconDrawable(context, defaultTextColor)
        viewHolder.annotationIcon.setImageDrawable(typeDrawable)
        viewHolder.annotationIcon.visibility = if (typeDrawable != null) View.VISIBLE else View.GONE

        val configuration = currentConfiguration
        val dragHandleDrawable = ViewUtils.getDrawable(context, dragHandleIcon, dragHandleIconColor)
        viewHolder.dragHandle.setImageDrawable(dragHandleDrawable)
        // The item judges draggability from the configuration and the number of annotation rows on
        // its page; canBeDragged applies the same rule, so the handle appears exactly where a drag
        // can start.
        viewHolder.dragHandle.visibility = if (isEditing && configuration != null && item.canBeDragged(
                configuration,
                getAnnotationsListItemsForPageIndex(item.pageIndex).size,
            )
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Listeners are set again on every bind because holders are recycled between items.
        viewHolder.itemView.setOnClickListener { listener.onItemClicked(item) }
        viewHolder.itemView.setOnLongClickListener {
            listener.onItemLongPressed(item)
            true
        }

        // The delete button appears only in edit mode, with a configuration, for items that report
        // they can be edited.
        if (isEditing && configuration != null && item.canBeEdited(configuration)) {
            viewHolder.annotationDelete.setOnClickListener { listener.onItemDeleteClicked(item) }
            viewHolder.annotationDelete.visibility = View.VISIBLE
            viewHolder.annotationDelete.setImageDrawable(deleteIcon)
        } else {
            viewHolder.annotationDelete.visibility = View.GONE
        }
    }

    /**
     * Called by the touch helper to decide whether the row at this position may start a drag.
     */
    override fun canBeDragged(position: Int): Boolean {
        val listItem = displayedItems[position]
        val configuration = currentConfiguration
        return isEditing && configuration != null && listItem.canBeDragged(
            configuration,
            getAnnotationsListItemsForPageIndex(listItem.pageIndex).size,
        )
    }

    /**
     * Scans the whole list on each call, so every annotation bind costs time linear in the list
     * size.
     */
    private fun getAnnotationsListItemsForPageIndex(pageIndex: Int): List<ListItem.AnnotationListItem> {
        return displayedItems
            .mapNotNull { it as? ListItem.AnnotationListItem }
            .filter { it.pageIndex == pageIndex }
    }

    /**
     * Both items are captured before the swaps, so destinationAnnotation is the row that was at
     * toPosition. Adjacent swaps then carry the item there, shifting the rows between by one.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        val annotation: ListItem
        val destinationAnnotation: ListItem
        val moveDirection: Int
        if (fromPosition < toPosition) {
            destinationAnnotation = displayedItems[toPosition]
            annotation = displayedItems[fromPosition]
            for (i in fromPosition until toPosition) {
                Collections.swap(displayedItems, i, i + 1)
            }
            // 0 marks a move to the bottom of the page, 1 a move down.
            moveDirection = if (toPosition + 1 >= displayedItems.size - 1 ||
                displayedItems[toPosition + 1] is ListItem.PageHeaderListItem
            ) {
                0
            } else {
                1
            }
        } else {
            destinationAnnotation = displayedItems[toPosition]
            annotation = displayedItems[fromPosition]
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(displayedItems, i, i - 1)
            }
            // 0 marks a move to the top of the page, -1 a move up.
            moveDirection = if (toPosition > 1 && displayedItems[toPosition - 1] !is ListItem.PageHeaderListItem) {
                -1
            } else {
                0
            }
        }
        // The listener is told before RecyclerView is notified, and it receives the pre-move
        // destination item rather than positions.
        listener.onItemPositionSet(annotation, destinationAnnotation, moveDirection)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemId(position: Int) = displayedItems[position].itemId

    /**
     * Sealed, so onBindViewHolder's type checks cover the three kinds created in
     * onCreateViewHolder.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class AnnotationViewHolder(itemView: View) : ViewHolder(itemView) {
            val annotationIcon: ImageView = itemView.findViewById(R.id.pspdf__annotation_list_item_icon)
            val annotationTitle: TextView = itemView.findViewById(R.id.pspdf__annotation_list_item_title)
            val annotationInfo: TextView = itemView.findViewById(R.id.pspdf__annotation_list_item_info)
            val annotationDelete: ImageButton = itemView.findViewById(R.id.pspdf__annotation_list_delete)
            val dragHandle: ImageView = itemView.findViewById(R.id.pspdf__annotation_list_drag_handle)
        }

        class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
            val annotationListFooterView: TextView = itemView.findViewById(R.id.pspdf__pager_list_view_footer)
            val annotationListFooterViewProgressBar: ProgressBar = itemView.findViewById(R.id.pspdf__pager_list_view_footer_progress_bar)

            init {
                // The bar starts hidden; onBindViewHolder shows it only while annotations are
                // being fetched.
                annotationListFooterViewProgressBar.visibility = View.INVISIBLE
            }
        }

        class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
            val textView: TextView = itemView as TextView
        }
    }

    interface AnnotationRecyclerAdapterListener {
        /**
         * moveDirection is -1, 0 or 1, as computed in onItemMoved.
         */
        fun onItemPositionSet(annotation: ListItem, destinationAnnotation: ListItem, moveDirection: Int)

        fun onItemClicked(item: ListItem)

        fun onItemLongPressed(item: ListItem)

        fun onItemDeleteClicked(item: ListItem)
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val HEADER_VIEW_TYPE = 0
        const val ITEM_VIEW_TYPE = 1
        private const val FOOTER_VIEW_TYPE = 2
    }
}
