/*
 * Shows the document's annotations as an outline tab. An AnnotationListProvider loads items into
 * an AnnotationRecyclerAdapter and reports back through onAnnotationsUpdated, which switches
 * between the list, a progress bar and an empty-text view. A refresh requested before setDocument
 * supplies a PdfDocument is recorded in needsAnnotationListRefresh and run once a document
 * arrives. The bottom bar with the clear-all and edit buttons appears only when both the caller
 * and the configuration allow editing. Its buttons are disabled, and edit mode is left, whenever
 * the adapter holds no annotations. Edit mode lives in editing and is mirrored into the item touch
 * helper and the adapter.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.ClipboardUtils
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.AnnotationListProvider
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.internal.views.utils.annotations.AnnotationsItemTouchHelper

import java.util.EnumSet

/**
 * Annotation list outline.
 */
internal class AnnotationListView(
    context: Context,
    private val onItemTappedListener: OutlinePagerBaseView.OnItemTappedListener<Annotation>,
    onEditRecordedListener: OnEditRecordedListener?
) : OutlinePagerBaseView<Annotation>(context),
    AnnotationRecyclerAdapter.AnnotationRecyclerAdapterListener,
    AnnotationListProvider.AnnotationProviderListener {

    /**
     * Stays null when the document given to setDocument is not a PdfDocument, and while it is
     * null, refresh keeps deferring.
     */
    private var document: PdfDocument? = null
    private val adapter: AnnotationRecyclerAdapter
    private val annotationListProvider: AnnotationListProvider
    private val annotationListEmptyView: TextView
    private val annotationListProgressBar: ProgressBar
    /**
     * Set when refresh is called without a document; setDocument checks it and runs the refresh
     * then.
     */
    private var needsAnnotationListRefresh = false
    private val touchHelper: AnnotationsItemTouchHelper
    private val bottomBar: View
    private val clearButton: Button
    private val editButton: ImageButton
    private var editIcon: Drawable? = null
    private var doneEditingIcon: Drawable? = null
    /**
     * Changed only by startEditingAnnotations and stopEditingAnnotations, which keep touchHelper
     * and adapter in step with it.
     */
    private var editing = false
    /**
     * The bar needs this caller flag and doesConfigurationAllowEditing to both be true.
     */
    private var isEditingEnabled = true
    private var doesConfigurationAllowEditing = false
    private var isAnnotationListReorderingEnabled = true

    init {
        adapter = AnnotationRecyclerAdapter(context, this)
        annotationListProvider = AnnotationListProvider(
            PdfActivityConfiguration.DEFAULT_LISTED_ANNOTATION_TYPES,
            adapter,
            this,
            onEditRecordedListener
        )
        // The layout is inflated unattached and then added explicitly. The toolbar and button
        // lookups below go through this view, so they only succeed after addView.
        val layout = LayoutInflater.from(context).inflate(R.layout.pspdf__outline_annotation_view, this, false)
        annotationListEmptyView = layout.findViewById(R.id.pspdf__annotation_list_empty_text)
        annotationListProgressBar = layout.findViewById(R.id.pspdf__annotation_list_progress_bar)
        // Hidden until a refresh starts while the list is empty.
        annotationListProgressBar.visibility = View.INVISIBLE
        addView(layout)

        // Set up the annotation list.
        val listView: RecyclerView = layout.findViewById(R.id.pspdf__annotation_list_view)
        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        listView.adapter = adapter

        // Edit annotation items.
        touchHelper = AnnotationsItemTouchHelper(adapter)
        val itemTouchHelper = ItemTouchHelper(touchHelper)
        // Drag and swipe gestures on the rows go through touchHelper, whose editing flag is
        // switched together with the adapter's.
        itemTouchHelper.attachToRecyclerView(listView)

        // Setup buttons.
        bottomBar = findViewById(R.id.pspdf__annotation_list_toolbar)
        clearButton = findViewById(R.id.pspdf__annotation_list_clear_all)
        // Clearing asks for confirmation first. Only the positive button removes every item
        // through the provider, and cancel just closes the dialog.
        clearButton.setOnClickListener {
            AlertDialog.Builder(context)
                .setMessage(LocalizationUtils.getString(context, R.string.pspdf__clear_annotations_confirm))
                .setPositiveButton(
                    LocalizationUtils.getString(context, R.string.pspdf__clear_annotations)
                ) { _, _ -> annotationListProvider.removeAllItems() }
                .setNegativeButton(LocalizationUtils.getString(context, R.string.pspdf__cancel), null)
                .create()
                .show()
        }

        editButton = findViewById(R.id.pspdf__annotation_list_edit)
        // The same button toggles edit mode on and off, and its icon changes with the mode.
        editButton.setOnClickListener {
            if (editing) {
                stopEditingAnnotations()
            } else {
                startEditingAnnotations()
            }
        }
    }

    fun setAnnotationEditingEnabled(annotationEditingEnabled: Boolean) {
        isEditingEnabled = annotationEditingEnabled
        updateEditingBarVisibility()
    }

    private fun updateEditingBarVisibility() {
        // For example, if the caller enables editing but the configuration does not allow it, the
        // bar is GONE and frees its space.
        val isVisible = isEditingEnabled && doesConfigurationAllowEditing
        bottomBar.visibility = if (isVisible) VISIBLE else GONE
    }

    override fun getTitle(): String {
        return LocalizationUtils.getString(context, R.string.pspdf__annotations)
    }

    @UiThread
    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // A safe cast, so a document of another type is kept as null.
        this.document = document as? PdfDocument

        adapter.currentConfiguration = configuration
        annotationListProvider.document = document
        annotationListProvider.configuration = configuration
        // Editing needs a configuration, a document and the annotation-editing feature enabled for
        // that configuration; if any one is missing, the bar is hidden.
        doesConfigurationAllowEditing = configuration != null && document != null && Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)
        updateEditingBarVisibility()

        // Runs a refresh that was requested while no document was set.
        if (needsAnnotationListRefresh) {
            refreshIfSelected()
        }
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        setBackgroundColor(themeConfiguration.backgroundColor)
        annotationListEmptyView.setTextColor(ColorUtils.brightenColor(themeConfiguration.defaultTextColor))
        adapter.applyTheme(themeConfiguration)
        clearButton.setTextColor(themeConfiguration.annotationsBarIconColor)
        // The edit and done icons are tinted with the bar colour. updateButtonEnabledState later
        // dims whichever of them the edit button shows.
        editIcon = ViewUtils.getDrawable(context, themeConfiguration.annotationsEditIcon, themeConfiguration.annotationsBarIconColor)
        editButton.setImageDrawable(editIcon)
        doneEditingIcon = ViewUtils.getDrawable(
            context,
            themeConfiguration.annotationsDoneIcon,
            themeConfiguration.annotationsBarIconColor
        )
        bottomBar.setBackgroundColor(
            themeConfiguration.annotationsBarBackgroundColor
        )
    }

    override fun onShow() {
        super.onShow()

        // Showing the tab reloads the list, and hiding it stops the provider's updates.
        refreshIfSelected()
    }

    override fun onHide() {
        super.onHide()

        annotationListProvider.stopAnnotationUpdate()
    }

    @IdRes
    override fun getTabButtonId(): Int {
        return R.id.pspdf__menu_pdf_outline_view_annotations
    }

    fun setListedAnnotationTypes(listedAnnotationTypes: EnumSet<AnnotationType>) {
        annotationListProvider.listedAnnotationTypes = listedAnnotationTypes
        // A new type filter only takes effect once the list is reloaded.
        refreshIfSelected()
    }

    fun setAnnotationListReorderingEnabled(enable: Boolean) {
        this.isAnnotationListReorderingEnabled = enable
        // Forwarded to the provider, which handles reordering.
        annotationListProvider.annotationListReorderingEnabled = enable
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching also stops the provider's annotation updates through onHide.
        onHide()
    }

    // AnnotationRecyclerAdapterListener

    override fun onItemClicked(item: ListItem) {
        val annotation = item.getAnnotation()
        // Items that carry no annotation ignore taps. Otherwise the hide listener is notified
        // before the analytics event and the tap are passed on.
        if (annotation != null) {
            notifyOnHideListener()
            val annotationTappedEvent = Modules.getAnalytics().event("tap_annotation_in_outline_list")
            annotationTappedEvent.addAnnotationData(annotation).send()
            onItemTappedListener.onItemTapped(this, annotation)
        }
    }

    override fun onItemDeleteClicked(item: ListItem) {
        annotationListProvider.removeItem(item)
    }

    override fun onItemLongPressed(item: ListItem) {
        // Get clicked annotation and copy to clipboard.
        val annotation = item.getAnnotation()

        // Without a document, this counts as having no extract permission.
        val hasExtractPermission = document?.hasPermission(DocumentPermissions.EXTRACT) ?: false

        // Copies only outside edit mode. The item title is used as both the clipboard label and
        // its text.
        if (hasExtractPermission && annotation != null && !editing) {
            val title = item.getTitle(context)
            ClipboardUtils.setClipboardText(title, title, context, R.string.pspdf__text_copied_to_clipboard)
        }
    }

    override fun onItemPositionSet(
        annotation: ListItem,
        destinationAnnotation: ListItem,
        moveDirection: Int
    ) {
        // Moving a row is handled by the provider, which receives both items and the direction.
        annotationListProvider.onAnnotationSwap(annotation, destinationAnnotation, moveDirection)
    }

    // AnnotationProviderListener

    override fun onAnnotationsUpdated(annotations: List<ListItem>, isLoadingAnnotations: Boolean) {
        // A non-empty list hides both the spinner and the empty text. An empty list that is still
        // loading leaves them as they are, so the spinner keeps running. An empty list after
        // loading shows the empty text.
        if (annotations.isNotEmpty()) {
            // Show the list content.
            annotationListProgressBar.visibility = View.GONE
            annotationListEmptyView.visibility = View.INVISIBLE
        } else {
            if (!isLoadingAnnotations) {
                // If we are not loading anymore and we have no annotations we show empty view.
                annotationListProgressBar.visibility = View.GONE
                annotationListEmptyView.visibility = View.VISIBLE
            }
        }

        // Runs after every update, so the buttons track the current item count.
        updateButtonEnabledState()
    }

    override fun refresh() {
        // Without a document, nothing is loaded yet; setDocument checks the flag and refreshes
        // later.
        if (document == null) {
            needsAnnotationListRefresh = true
            return
        }
        needsAnnotationListRefresh = false

        // The spinner is shown only when the list is empty, so rows already displayed stay visible
        // while reloading.
        if (adapter.annotationCount <= 0) {
            annotationListProgressBar.visibility = View.VISIBLE
        }

        annotationListProvider.refreshAnnotations()
    }

    private fun updateButtonEnabledState() {
        // Both buttons are enabled only while the adapter holds at least one annotation.
        clearButton.isEnabled = areEditingButtonsEnabled()
        editButton.isEnabled = areEditingButtonsEnabled()

        // Dim the buttons while they are disabled.
        if (areEditingButtonsEnabled()) {
            clearButton.alpha = 1.0f
            editButton.drawable.alpha = 255
        } else {
            // Leaves edit mode whenever the list becomes empty, for example after clear all, so
            // the edit icon returns.
            stopEditingAnnotations()
            clearButton.alpha = 0.5f
            // 128 out of 255 is about half, matching the clear button's 0.5 alpha.
            editButton.drawable.alpha = 128
        }
    }

    private fun areEditingButtonsEnabled(): Boolean {
        return adapter.annotationCount > 0
    }

    private fun startEditingAnnotations() {
        editing = true
        touchHelper.setEditing(true)
        adapter.isEditing = true
        editButton.setImageDrawable(doneEditingIcon)
    }

    private fun stopEditingAnnotations() {
        editing = false
        touchHelper.setEditing(false)
        adapter.isEditing = false
        editButton.setImageDrawable(editIcon)
    }
}
