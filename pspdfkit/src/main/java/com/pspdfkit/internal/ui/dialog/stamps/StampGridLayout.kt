/*
 * Builds a vertical stamp picker with a custom-stamp section on top and a two-column grid of
 * standard stamps below it. setItems splits the given items: the first custom stamp is drawn into
 * the custom section's container by a view holder from the grid adapter, and the standard stamps
 * go into supportedStamps, which the adapter reads for every bind. Tapping a cell passes its item
 * to the listener. The init block must create stampsList and stampsAdapter before setItems is
 * called, because setItems uses the adapter to build the custom cell.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * The listener may be null, and then taps on stamps are ignored.
 */
class StampGridLayout(context: Context, private val listener: StampPickerLayoutListener?) : LinearLayout(context) {

    /**
     * Supported stamps and their bitmaps
     */
    private val supportedStamps = mutableListOf<StampPickerItem>()

    /**
     * Custom stamp item, shown in the custom section
     */
    private var customStamp: StampPickerItem? = null

    /**
     * The grid that contains the stamps
     */
    private val stampsList: RecyclerView

    /**
     * To use a recycler view we need an adapter
     */
    private val stampsAdapter: StampsAdapter

    interface StampPickerLayoutListener {
        /** Called when the stamp is picked by the user. */
        fun onStampPicked(stampType: StampPickerItem)
    }

    /**
     * The adapter has no list of its own and reads the outer supportedStamps directly, so changes
     * to that list show only after a notify call.
     */
    inner class StampsAdapter(private val context: Context) : RecyclerView.Adapter<StampsAdapter.ViewHolder>() {

        inner class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
            val imageView: ImageView = root.findViewById(R.id.pspdf__icon)
            /**
             * Stays null until setItem runs, so a tap on an unbound holder reports nothing.
             */
            private var item: StampPickerItem? = null

            init {
                imageView.setOnClickListener {
                    item?.let {
                        listener?.onStampPicked(it)
                    }
                }
            }

            fun getItem(): StampPickerItem? = item

            fun setItem(item: StampPickerItem) {
                this.item = item
                // The bitmap path is taken only when there is no appearance stream generator and a
                // bitmap exists; the bitmap is scaled to the item's default PDF width and height,
                // used as pixel sizes.
                if (item.appearanceStreamGenerator == null && item.bitmap != null) {
                    item.bitmap?.let { bitmap ->
                        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, item.defaultPdfWidth.toInt(), item.defaultPdfHeight.toInt(), false))
                    }
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                } else {
                    // Otherwise the stamp is turned into an annotation on page 0 and drawn with
                    // StampDrawable, which also serves as a placeholder while an appearance stream
                    // renders.
                    val stampAnnotation = item.createStampAnnotation(0)
                    val drawable = StampDrawable(context, stampAnnotation)
                    val size = stampAnnotation.boundingBox
                    // Sorting the box gives non-negative width and height for the intrinsic size.
                    size.sort()

                    // The box size is treated as dp, so a 150-unit-wide box becomes 300 px on a
                    // density-2 screen.
                    val w = ViewUtils.dpToPx(context, size.width()).toInt()
                    val h = ViewUtils.dpToPx(context, size.height()).toInt()

                    drawable.setIntrinsicSize(w, h)
                    imageView.setImageDrawable(drawable)

                    // With a generator the rendered bitmap replaces the drawable once it arrives
                    // on the main thread.
                    item.appearanceStreamGenerator?.let {
                        item.renderAppearanceStreamToBitmapAsync(context)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ bitmap ->
                                // Only apply the bitmap if the holder still shows the same item.
                                if (this.item === item) {
                                    imageView.setImageBitmap(bitmap)
                                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                                }
                            }, {
                                // On failure the placeholder drawable stays in place.
                            })
                    }
                }
                // The title is used as the accessibility label for both paths.
                imageView.contentDescription = item.title
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // - get element from our dataset at this position
            // - replace the contents of the view with that item
            holder.setItem(supportedStamps[position])
        }

        override fun getItemCount(): Int {
            return supportedStamps.size
        }
    }

    /**
     * Does nothing when setItems found no custom stamp.
     */
    private fun invokeCustomStampEditor() {
        val item = customStamp ?: return
        listener?.onStampPicked(item)
    }

    /**
     * Exposes the live list of standard stamps only; the custom stamp is not in it.
     */
    val items get() = supportedStamps
    fun setItems(items: List<StampPickerItem>) {
        supportedStamps.clear()
        // partition keeps the input order, and only the first custom stamp is shown; further
        // custom stamps are dropped.
        val (customStamps, standardStamps) = items.partition { it.isCustomStamp }
        val customStamp = customStamps.firstOrNull()
        val customSection = findViewById<View>(R.id.pspdf__stamps_custom_section)
        if (customStamp != null) {
            val customStampContainer = findViewById<FrameLayout>(R.id.pspdf__custom_stamp_container)
            customStampContainer?.let {
                // Clearing first keeps repeated setItems calls from stacking cells in the
                // container.
                it.removeAllViews()
                // Building the cell through the adapter gives the custom stamp the same layout and
                // click handling as the grid cells.
                val viewHolder = stampsAdapter.onCreateViewHolder(customStampContainer, 0)
                viewHolder.setItem(customStamp)
                val itemView = viewHolder.itemView
                it.addView(itemView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            customSection?.visibility = View.VISIBLE
        } else {
            customSection?.visibility = View.GONE
        }

        // Stored for invokeCustomStampEditor; null when no custom stamp was given.
        this.customStamp = customStamp
        supportedStamps.addAll(standardStamps)
        // The whole list is replaced, so every cell is rebound.
        stampsAdapter.notifyDataSetChanged()
    }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = VERTICAL
        val customSection = LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_custom_section, this)
        (customSection.layoutParams as? LinearLayout.LayoutParams)?.weight = 0.0f
        customSection.setOnClickListener { invokeCustomStampEditor() }

        // stampsList and stampsAdapter have to be set up here, before setItems is called.
        val selectionGrid = LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_selection_grid, null)
        // The style is read only for the grid background colour, falling back to white, and is
        // recycled right after the read.
        val style = StampPickerLayout.getStampPickerStyle(context)
        val recyclerViewBackground = style.getColor(R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor, Color.WHITE)
        style.recycle()
        selectionGrid.setBackgroundColor(recyclerViewBackground)
        stampsList = selectionGrid.findViewById(R.id.pspdf__stamp_selection_recyclerview)

        // 8 dp of side padding, for example 24 px at density 3.
        val padding = ViewUtils.dpToPx(context, 8).toInt()
        stampsList.setPadding(padding, 0, padding, 0)
        // Two stamps per row.
        stampsList.layoutManager = GridLayoutManager(context, 2)
        stampsAdapter = StampsAdapter(context)
        stampsList.adapter = stampsAdapter
        val selectionGridParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Weight 1 lets the grid fill the height left over after the custom section.
        selectionGridParams.weight = 1.0f
        addView(selectionGrid, selectionGridParams)
    }
}
