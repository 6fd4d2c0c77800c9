package com.pspdfkit.ui.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.ui.AnnotationSharingMenuFragment
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.setVisible
import com.pspdfkit.internal.views.drawables.ColorCircleDrawable
import com.pspdfkit.internal.views.drawables.UndoRedoDrawable
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationEditingToolbarGroupingRule
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import io.reactivex.rxjava3.functions.Action

/**
 * Default annotation editing toolbar showing up when an annotation is - or multiple annotations
 * are - selected. Depending on the type of annotation(s), this toolbar provides options to change
 * the line color, delete, share or edit the annotation.
 */
class AnnotationEditingToolbar : ContextualToolbar<AnnotationEditingController>, AnnotationProvider.OnAnnotationUpdatedListener, AnnotationManager.OnAnnotationEditingModeChangeListener, OnUndoHistoryChangeListener {

    var controller: AnnotationEditingController? = null
    private var undoManager: UndoManager? = null

    /** Color of the toolbar icons. */
    @ColorInt
    private var iconColor: Int = 0

    /** Color to use instead of [iconColor] when an action is activated. */
    @ColorInt
    private var iconColorActivated: Int = 0

    /** Drawable for showing the source annotation editor dialog. */
    @DrawableRes
    private var editIcon: Int = 0

    /** Drawable for deleting the annotation. */
    @DrawableRes
    private var deleteIcon: Int = 0

    /** Drawable for the label revealing the share dialog. */
    @DrawableRes
    private var shareIcon: Int = 0

    /** Drawable for revealing annotation notes. */
    @DrawableRes
    private var annotationNoteIcon: Int = 0

    /** Drawable for revealing annotation instant comments. */
    @DrawableRes
    private var annotationInstantCommentsIcon: Int = 0

    /** Drawable for copying the selected annotation. */
    @DrawableRes
    private var copyIcon: Int = 0

    /** Drawable for cutting the selected annotation. */
    @DrawableRes
    private var cutIcon: Int = 0

    /** Drawable for undoing an action */
    @DrawableRes
    private var undoIcon: Int = 0

    /** Drawable for redoing an action */
    @DrawableRes
    private var redoIcon: Int = 0

    @DrawableRes
    private var playIcon: Int = 0

    @DrawableRes
    private var recordIcon: Int = 0

    /** Undo redo combined icon. */
    private var undoRedoDrawable: UndoRedoDrawable? = null

    /** Fragment hosting the annotation sharing menu. */
    private var annotationSharingMenuFragment: AnnotationSharingMenuFragment? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        setId(R.id.pspdf__annotation_editing_toolbar)

        // Get drawables for various controls.
        initIcons(context)

        // Set colors for the close button.
        closeButton.iconColor = iconColor
        // Icons must be read before these colors are applied, since iconColor is set in initIcons.
        dragButtonColor = iconColor

        menuItemGroupingRule = AnnotationEditingToolbarGroupingRule(getContext())
    }

    /** Gets icons for various controls from XML attributes. */
    private fun initIcons(context: Context) {
        // Null attrs and zero default resource: values come only from the theme style referenced
        // by DEF_STYLE_ATTR, falling back to the defaults below.
        val a = context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, 0)

        iconColor = a.getColor(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__iconsColor,
            defaultIconsColor
        )
        iconColorActivated = a.getColor(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__iconsColorActivated,
            defaultIconsColorActivated
        )
        editIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon,
            R.drawable.pspdf__ic_edit
        )
        deleteIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon,
            R.drawable.pspdf__ic_delete
        )
        shareIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon,
            R.drawable.pspdf__ic_share
        )
        annotationNoteIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__annotationNoteIcon,
            R.drawable.pspdf__ic_replies
        )
        annotationInstantCommentsIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__annotationInstantCommentIcon,
            R.drawable.pspdf__ic_instant_comment
        )
        copyIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__copyIcon,
            R.drawable.pspdf__ic_content_copy
        )
        cutIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__cutIcon,
            R.drawable.pspdf__ic_content_cut
        )
        undoIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__undoIcon,
            R.drawable.pspdf__ic_undo
        )
        redoIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__redoIcon,
            R.drawable.pspdf__ic_redo
        )
        playIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__playIcon,
            R.drawable.pspdf__ic_play
        )
        recordIcon = a.getResourceId(
            R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__recordIcon,
            R.drawable.pspdf__ic_record
        )

        // The TypedArray must be recycled after all reads.
        a.recycle()
    }

    override fun bindController(controller: AnnotationEditingController) {
        this.controller = controller
        controller.getAnnotationManager()
            .addOnAnnotationUpdatedListener(this)
        controller.getAnnotationManager()
            .addOnAnnotationEditingModeChangeListener(this)
        bindUndoManager()
        // Must follow bindUndoManager so the built menu items reflect the manager's current
        // history.
        applyControllerChanges()
    }

    private fun bindUndoManager() {
        controller?.fragment?.let {
            // The undo listener is registered only when undo is enabled; otherwise undoManager
            // stays null and undo/redo clicks do nothing.
            if (it.configuration.isUndoEnabled) {
                val undoManager = it.undoManager
                undoManager.addOnUndoHistoryChangeListener(this)
                this.undoManager = undoManager
            }
        }
    }

    override fun unbindController() {
        // Unbinding the undo manager is inside this block, so it only happens when the controller
        // still has an annotation manager.
        controller?.annotationManager?.apply {
            removeOnAnnotationUpdatedListener(this@AnnotationEditingToolbar)
            removeOnAnnotationEditingModeChangeListener(this@AnnotationEditingToolbar)
            unbindUndoManager()
        }

        // Hide any child dialogs.
        annotationSharingMenuFragment?.dismiss()
        // Cleared so a later unbind does not dismiss an already dismissed fragment.
        annotationSharingMenuFragment = null
        controller = null
    }

    override fun isControllerBound(): Boolean = controller != null

    private fun unbindUndoManager() {
        undoManager?.removeOnUndoHistoryChangeListener(this@AnnotationEditingToolbar)
        undoManager = null
    }

    @SuppressLint("CheckResult")
    override fun handleMenuItemClick(item: ContextualToolbarMenuItem) {
        val controller = this.controller ?: return
        // A grouped item forwards clicks to its currently selected child, so the id dispatched
        // below is the child's id; a disabled child swallows the click.
        var menuItem = item.defaultSelectedMenuItem ?: item
        if (!menuItem.isEnabled) {
            return
        }

        val id = menuItem.id

        if (id == closeButton.id) {
            controller.fragment.exitCurrentlyActiveMode()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_edit ||
            id == R.id.pspdf__annotation_editing_toolbar_item_picker
        ) {
            editCurrentlySelectedAnnotation(false)
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_annotation_note) {
            editCurrentlySelectedAnnotation(true)
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_share) {
            shareCurrentlySelectedAnnotationContent()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_delete) {
            controller.deleteCurrentlySelectedAnnotations()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_undo || id == R.id.pspdf__annotation_editing_toolbar_group_undo_redo) {
            undoManager?.takeIf { it.canUndo() }?.undo()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_redo) {
            undoManager?.takeIf { it.canRedo() }?.redo()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_play) {
            controller.enterAudioPlaybackMode()
        } else if (id == R.id.pspdf__annotation_editing_toolbar_item_record) {
            controller.enterAudioRecordingMode()
        } else {
            // Handle copying and cutting of annotations.
            val selectedAnnotations = controller.currentlySelectedAnnotations
            // Copy and cut need at least one selected annotation and a loaded document; with
            // either missing the click does nothing.
            if (selectedAnnotations.isEmpty()) {
                return
            }

            val document = controller.fragment.document?.asInternalDocument()
            val copyPasteManager = document?.copyPasteManager ?: return

            when (id) {
                R.id.pspdf__annotation_editing_toolbar_item_copy -> {
                    // After copying the annotation, it makes sense to exit out of the annotation editing mode.
                    copyPasteManager.copyAnnotationsAsync(selectedAnnotations)
                        .subscribe(Action { controller.fragment.exitCurrentlyActiveMode() })
                }

                // Cut is fire-and-forget: unlike copy, the editing mode is not exited afterwards,
                // because the cut itself removes the selection.
                R.id.pspdf__annotation_editing_toolbar_item_cut -> copyPasteManager.cutAnnotationsAsync(selectedAnnotations)
                    .subscribe()
            }
        }
    }

    private fun applyControllerChanges() {
        controller?.run {
            menuItems = generateMenuItems(this)
            updateIcons()
            updateUndoRedoButtons()
            notifyToolbarChanged()
        }
    }

    private fun updateUndoRedoButtons() {
        // Without a bound undo manager (undo disabled in the configuration) the undo/redo items
        // are left in whatever state they were created.
        val undoManager = this.undoManager ?: return
        val controller = this.controller
        val configuration = controller?.configuration
        // A null configuration is treated as both undo and redo enabled, matching
        // addUndoRedoMenuItem, so the group stays consistent with the items it was built with.
        val undoEnabled = configuration == null || configuration.isUndoEnabled
        val redoEnabled = configuration == null || configuration.isRedoEnabled

        val canUndo = undoManager.canUndo()
        val canRedo = undoManager.canRedo()

        // The group is enabled if any enabled action is available, e.g. undo disabled by
        // configuration but a redo pending still enables it.
        setMenuItemEnabled(
            R.id.pspdf__annotation_editing_toolbar_group_undo_redo,
            (undoEnabled && canUndo) || (redoEnabled && canRedo)
        )
        setMenuItemEnabled(R.id.pspdf__annotation_editing_toolbar_item_undo, canUndo)
        setMenuItemEnabled(R.id.pspdf__annotation_editing_toolbar_item_redo, canRedo)

        undoRedoDrawable?.run {
            setUndoEnabled(canUndo)
            setRedoEnabled(canRedo)
        }
    }

    private val deleteToolbarMenuItem: ContextualToolbarMenuItem
        get() {
            val context = getContext()
            // The non-null assertion relies on the theme-supplied or default resource id always
            // resolving to a drawable.
            val deleteIcon = AppCompatResources.getDrawable(context, deleteIcon)!!
            return ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_delete,
                deleteIcon,
                LocalizationUtils.getString(context, R.string.pspdf__delete),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
        }

    /**
     * Generates menu items for selected annotations.
     * * Handles generic / basic annotations, for that works edit, share, copy, cut, color menu item
     * grouping and a default AnnotationEditingToolbarGroupingRule must be set.
     * * Highly customised menu will be visible for notes and sound annotations.
     * @param controller Annotation editing controller for the fragment menu items need to be shown for.
     * @return List of menu items matching annotation selection.
     */
    private fun generateMenuItems(controller: AnnotationEditingController): MutableList<ContextualToolbarMenuItem> {
        val context = getContext()
        val fragment = controller.fragment

        // Get selected annotations, return early if there are none.
        val annotations = controller.currentlySelectedAnnotations
        // An empty selection yields an empty, mutable menu.
        if (annotations.isEmpty()) {
            return ArrayList()
        }

        // For signature configurations, we only allow deleting signatures.
        val currentSingleSelectedAnnotation = controller.currentSingleSelectedAnnotation
        val features = Modules.getFeatures()
        // With signature-only licensing, any signature in the selection reduces the toolbar to a
        // single delete item, even if non-signature annotations are also selected.
        if (features.hasElectronicSignaturesButNotAnnotations()) {
            if (annotations.any { it.isSignature }) {
                // If an annotation is a signature, return early with just the "delete" item.
                val menuItems: MutableList<ContextualToolbarMenuItem> = ArrayList(1)
                menuItems.add(deleteToolbarMenuItem)
                return menuItems
            }
        }

        // If any selected annotation has instant comments, the color picker, share and delete
        // items are omitted and the note/edit items show the comment icon and title.
        val hasInstantCommentsRoot = annotations.any { it.internal.hasInstantComments() }

        val configuration = controller.configuration

        // Generator of the menu items in proper order.
        val menuItems: MutableList<ContextualToolbarMenuItem> = ArrayList(4)
        // Undo/redo items are added first so they lead the END-positioned items in list order.
        addUndoRedoMenuItem(
            context,
            configuration,
            menuItems
        ) // Insert undo / redo menu items first.

        if (isNoteItemEnabled(fragment, currentSingleSelectedAnnotation)) {
            val noteIconResId: Int
            val noteTitleResId: Int
            if (hasInstantCommentsRoot) {
                noteIconResId = annotationInstantCommentsIcon
                noteTitleResId = R.string.pspdf__note_icon_comment
            } else {
                noteIconResId = annotationNoteIcon
                noteTitleResId = R.string.pspdf__edit_menu_note
            }
            val noteIcon = AppCompatResources.getDrawable(context, noteIconResId)!!
            val noteMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_annotation_note,
                noteIcon,
                LocalizationUtils.getString(context, noteTitleResId),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            noteMenuItem.setDisplayOutsideOfSubmenuIfPossible(true)
            menuItems.add(noteMenuItem)
        }

        // Add color picker item for annotations that support color.
        if (!hasInstantCommentsRoot && !annotations.any { it.type == AnnotationType.NOTE || it.type == AnnotationType.SOUND }
        ) {
            val pickerIcon =
                ColorCircleDrawable.filledCircle(context, iconColor, iconColorActivated)
            val pickerMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_picker,
                pickerIcon,
                LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            // Tinting stays off so the circle keeps showing the annotation color instead of the
            // icon color.
            pickerMenuItem.setTintingEnabled(false)
            menuItems.add(pickerMenuItem)
        }

        // Add an edit option for note annotations.
        if (currentSingleSelectedAnnotation?.type == AnnotationType.NOTE) {
            val editIconResId: Int
            val editTitleResId: Int
            if (hasInstantCommentsRoot) {
                editIconResId = annotationInstantCommentsIcon
                editTitleResId = R.string.pspdf__note_icon_comment
            } else {
                editIconResId = editIcon
                editTitleResId = R.string.pspdf__edit
            }
            val editIcon = AppCompatResources.getDrawable(context, editIconResId)!!
            val editMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_edit,
                editIcon,
                LocalizationUtils.getString(context, editTitleResId),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            menuItems.add(editMenuItem)
        }

        if (currentSingleSelectedAnnotation?.type == AnnotationType.SOUND) {
            val playIcon = AppCompatResources.getDrawable(context, playIcon)!!
            val playAudioMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_play,
                playIcon,
                LocalizationUtils.getString(context, R.string.pspdf__audio_play),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            playAudioMenuItem.setDisplayOutsideOfSubmenuIfPossible(true)
            menuItems.add(playAudioMenuItem)

            val recordIcon = AppCompatResources.getDrawable(context, recordIcon)!!
            val recordAudioMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_record,
                recordIcon,
                LocalizationUtils.getString(context, R.string.pspdf__audio_record),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            recordAudioMenuItem.setDisplayOutsideOfSubmenuIfPossible(true)
            menuItems.add(recordAudioMenuItem)
        }

        // Add a share option.
        if (!hasInstantCommentsRoot && isSharingVisible()) {
            val shareIcon = AppCompatResources.getDrawable(context, shareIcon)!!
            val shareMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_share,
                shareIcon,
                LocalizationUtils.getString(context, R.string.pspdf__share),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            shareMenuItem.setDisplayOutsideOfSubmenuIfPossible(true)
            menuItems.add(shareMenuItem)
        }

        // Add a delete option.
        if (!hasInstantCommentsRoot) {
            menuItems.add(deleteToolbarMenuItem)
        }

        // Cut is only offered alongside copy; if copy is disabled, cut is never added even when
        // enabled.
        if (isCopyEnabled()) {
            val copyIcon = AppCompatResources.getDrawable(context, copyIcon)!!
            val copyMenuItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_copy,
                copyIcon,
                LocalizationUtils.getString(context, R.string.pspdf__copy),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.START,
                false
            )
            menuItems.add(copyMenuItem)

            if (isCutEnabled()) {
                val cutIcon = AppCompatResources.getDrawable(context, cutIcon)!!
                val cutMenuItem = ContextualToolbarMenuItem.createSingleItem(
                    context,
                    R.id.pspdf__annotation_editing_toolbar_item_cut,
                    cutIcon,
                    LocalizationUtils.getString(context, R.string.pspdf__cut),
                    iconColor,
                    iconColorActivated,
                    ContextualToolbarMenuItem.Position.START,
                    false
                )
                menuItems.add(cutMenuItem)
            }
        }

        return menuItems
    }

    /**
     * Add combined undo / redo button if either undo or redo action is enabled.
     *
     * @param context Activity context needed for getting resources.
     * @param configuration  Toolbar configuration object.
     * @param items Current list of item which the undo button will be added to.
     *
     */
    private fun addUndoRedoMenuItem(
        context: Context,
        configuration: PdfConfiguration?,
        items: MutableList<ContextualToolbarMenuItem>
    ) {
        if (configuration == null || configuration.isUndoEnabled) {
            val undoIcon = AppCompatResources.getDrawable(context, undoIcon)!!
            val undoItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_undo,
                undoIcon,
                LocalizationUtils.getString(context, R.string.pspdf__undo),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )
            items.add(undoItem)

            if (configuration == null || configuration.isRedoEnabled) {
                val redoIcon = AppCompatResources.getDrawable(context, redoIcon)!!
                val redoItem = ContextualToolbarMenuItem.createSingleItem(
                    context,
                    R.id.pspdf__annotation_editing_toolbar_item_redo,
                    redoIcon,
                    LocalizationUtils.getString(context, R.string.pspdf__redo),
                    iconColor,
                    iconColorActivated,
                    ContextualToolbarMenuItem.Position.END,
                    false
                )
                items.add(redoItem)
            }

            // The drawable is recreated on each menu rebuild and kept in a field so later history
            // changes can update its halves without rebuilding the menu.
            undoRedoDrawable = UndoRedoDrawable(
                context,
                configuration == null || configuration.isUndoEnabled,
                configuration == null || configuration.isRedoEnabled,
                this.undoIcon,
                this.redoIcon
            )

            // The combined item reuses the undo id; handleMenuItemClick treats it as undo.
            val undoRedoItem = ContextualToolbarMenuItem.createSingleItem(
                context,
                R.id.pspdf__annotation_editing_toolbar_item_undo,
                undoRedoDrawable!!,
                LocalizationUtils.getString(context, R.string.pspdf__undo),
                iconColor,
                iconColorActivated,
                ContextualToolbarMenuItem.Position.END,
                false
            )

            val undoRedoGroupItem = ContextualToolbarMenuItem.createGroupItem(
                R.id.pspdf__annotation_editing_toolbar_group_undo_redo,
                ContextualToolbarMenuItem.Position.END,
                false,
                ArrayList<ContextualToolbarMenuItem>(),
                undoRedoItem
            )
            // The group acts as a plain button: clicking does not open the submenu, and clicks
            // inside it keep the submenu open.
            undoRedoGroupItem.openSubmenuOnClick = false
            undoRedoGroupItem.closeSubmenuOnItemClick = false
            items.add(undoRedoGroupItem)

            // Called here so the freshly built items start with the current undo/redo availability
            // rather than their defaults.
            updateUndoRedoButtons()
        }
    }

    /**
     * Ensures the annotation notes item is only enabled for annotations that support notes.
     *
     * @return true if annotation notes are supported for the annotation and its type, or if it is a free text
     * annotation with annotation replies enabled.
     */
    private fun isNoteItemEnabled(fragment: PdfFragment, annotation: Annotation?): Boolean {
        // Multi-selection passes a null single annotation, so the note item only appears for a
        // single selection.
        if (annotation == null) {
            return false
        }
        val isNoteSupported = fragment.annotationConfiguration.get(annotation.type, AnnotationConfiguration::class.java)
            ?.supportedProperties?.contains(AnnotationProperty.ANNOTATION_NOTE) == true
        if (PresentationUtils.isAnnotationNoteSupported(annotation) && isNoteSupported) {
            return true
        }
        // When annotation notes are enabled for free text annotations then new annotation replies are always enabled for them.
        if (annotation.type === AnnotationType.FREETEXT && isNoteSupported) {
            val featuresModule = Modules.getFeatures()
            val configuration = fragment.configuration
            if (featuresModule.hasAnnotationRepliesLicenseAndIsEnabled(configuration)) {
                return true
            }
        }
        return false
    }

    /**
     * Updates various icons (color in particular) that may change while the
     * toolbar is visible.
     */
    private fun updateIcons() {
        val controller = this.controller ?: return

        // Get annotations, return early if none are selected.
        val selectedAnnotations = controller.currentlySelectedAnnotations
        if (selectedAnnotations.isEmpty()) {
            return
        }

        // Update the picker icon (which may get shown and hidden).
        val pickerItem =
            findItemById(R.id.pspdf__annotation_editing_toolbar_item_picker)
        // Items are looked up by id because the menu may not contain them for the current
        // selection; absent items are skipped.
        if (pickerItem != null) {
            // The picker shows the first selected annotation's color even when several with
            // different colors are selected.
            if (controller.shouldDisplayPicker()) {
                val context = getContext()
                val annotationColor =
                    PresentationUtils.getAnnotationColor(selectedAnnotations.first())
                val pickerIcon =
                    ColorCircleDrawable.filledCircle(context, iconColor, annotationColor)
                pickerItem.setIcon(pickerIcon)

                // Color changes are disabled if any single selected annotation has locked
                // contents.
                val enableColorChange =
                    !selectedAnnotations.any { annotation -> annotation.hasLockedContents() }
                pickerItem.setEnabled(enableColorChange)
                pickerItem.setVisible(true)
            } else {
                // Hide the picker item when it should not be displayed.
                pickerItem.setVisible(false)
            }
        }

        // Update the delete item.
        val deleteItem =
            findItemById(R.id.pspdf__annotation_editing_toolbar_item_delete)
        deleteItem?.setEnabled(controller.isDeleteEnabled())

        // Update the share item.
        val shareItem =
            findItemById(R.id.pspdf__annotation_editing_toolbar_item_share)
        shareItem?.setEnabled(isSharingEnabled())

        val playItem =
            findItemById(R.id.pspdf__annotation_editing_toolbar_item_play)
        if (playItem != null) {
            playItem.setVisible(controller.shouldDisplayPlayAudioButton())
        }

        val recordItem =
            findItemById(R.id.pspdf__annotation_editing_toolbar_item_record)
        if (recordItem != null) {
            recordItem.setVisible(controller.shouldDisplayRecordAudioButton())
        }
    }

    /**
     * Shares text contents or the embedded file of the currently selected annotation in some way.
     */
    private fun shareCurrentlySelectedAnnotationContent() {
        val controller = this.controller ?: return

        // Get selected annotation.
        val annotation = controller.currentSingleSelectedAnnotation ?: return

        // Show share dialog.
        if (isSharingEnabled()) {
            val annotationSharingMenuFragment = AnnotationSharingMenuFragment.create(
                controller.fragment,
                annotation
            )
            annotationSharingMenuFragment.showDefaultShareMenu()
            // Kept so unbindController can dismiss the menu when the toolbar is unbound.
            this.annotationSharingMenuFragment = annotationSharingMenuFragment
        }
    }

    /**
     * @return True if any of the separate types of annotation sharing are visible.
     */
    private fun isSharingVisible(): Boolean =
        isTextSharingVisible || isFileSharingVisible || isImageSharingVisible || isSoundSharingVisible

    /**
     * The text of FreeText and Note annotations can be shared if the matching share feature is enabled.
     */
    private val isTextSharingVisible: Boolean
        get() = when (controller?.currentSingleSelectedAnnotation?.type) {
            AnnotationType.FREETEXT -> hasShareFeature(ShareFeatures.FREE_TEXT_ANNOTATION_SHARING)
            AnnotationType.NOTE -> hasShareFeature(ShareFeatures.NOTE_ANNOTATION_SHARING)
            else -> false
        }

    /**
     * The text of FreeText and Note annotations can be shared if it's not empty.
     */
    private val isTextSharingEnabled: Boolean
        get() = controller?.currentSingleSelectedAnnotation?.let { annotation ->
            isTextSharingVisible && hasExtractPermission() && !TextUtils.isEmpty(
                annotation.contents
            )
        } ?: false

    /**
     * The embedded file of File annotations can be shared if the embedded file sharing feature is enabled.
     */
    private val isFileSharingVisible: Boolean
        get() = controller?.currentSingleSelectedAnnotation?.let { annotation ->
            hasShareFeature(ShareFeatures.EMBEDDED_FILE_SHARING) && annotation.type === AnnotationType.FILE
        } ?: false

    /**
     * The embedded file of File annotations can be shared if it's not null.
     */
    private val isFileSharingEnabled: Boolean
        get() = controller?.currentSingleSelectedAnnotation?.let { annotation ->
            isFileSharingVisible && hasExtractPermission() && annotation.type === AnnotationType.FILE && (annotation as? FileAnnotation)?.file != null
        } ?: false

    /**
     * The bitmap of PDF stamps can be shared if the stamp has one.
     */
    private val isImageSharingVisible: Boolean
        get() = controller?.currentSingleSelectedAnnotation?.let { annotation ->
            hasShareFeature(ShareFeatures.IMAGE_SHARING)
                && annotation.type === AnnotationType.STAMP
                && (annotation as? StampAnnotation)?.hasBitmap() == true
        } ?: false

    /**
     * The bitmap of PDF stamps can be shared if the user may extract contents.
     */
    private fun isImageSharingEnabled(): Boolean = isImageSharingVisible && hasExtractPermission()

    /**
     * Sound annotation can be always shared if there is share feature enabled and is sound annotation.
     */
    private val isSoundSharingVisible: Boolean
        get() = controller?.currentSingleSelectedAnnotation?.let { annotation ->
            hasShareFeature(ShareFeatures.SOUND_SHARING) && annotation.type === AnnotationType.SOUND
        } ?: false

    private val isSoundSharingEnabled: Boolean
        get() {
            val controller = controller
            val annotation = controller?.currentSingleSelectedAnnotation
            if (annotation is SoundAnnotation) {
                // Requires a SoundAnnotation instance and that the sharing processor can share its
                // data, in addition to visibility and extract permission.
                return isSoundSharingVisible && hasExtractPermission() && DocumentSharingProviderProcessor.soundAnnotationSupportsSharing(
                    annotation
                )
            }
            return false
        }

    private fun isSharingEnabled(): Boolean =
        isTextSharingEnabled || isFileSharingEnabled || isImageSharingEnabled() || isSoundSharingEnabled

    private fun hasShareFeature(shareFeature: ShareFeatures): Boolean {
        // A missing controller, fragment or configuration counts as the feature being disabled.
        return controller?.fragment?.configuration?.enabledShareFeatures?.contains(shareFeature)
            ?: false
    }

    /** @return True if the user has permission to extract contents from the document.
     */
    private fun hasExtractPermission(): Boolean {
        // Without a loaded document, extraction is treated as not permitted, disabling every kind
        // of sharing.
        return controller?.fragment?.document?.permissions?.contains(DocumentPermissions.EXTRACT)
            ?: false
    }

    /**
     * @return True if annotation copying is enabled.
     */
    private fun isCopyEnabled(): Boolean = controller?.isCopyEnabled() ?: false

    /**
     * @return True if annotation cut is enabled.
     */
    private fun isCutEnabled(): Boolean = controller?.isCutEnabled() ?: false

    // region Annotation Text Editing.
    /**
     * Shows the annotation editor for a single selected note annotation or when the annotation note should be
     * edited, otherwise toggles the annotation inspector.
     *
     * @param editAnnotationNote If the editing mode for the annotation note should be displayed in place of the selected annotation.
     */
    private fun editCurrentlySelectedAnnotation(editAnnotationNote: Boolean) {
        val controller = this.controller ?: return
        val annotation = controller.currentSingleSelectedAnnotation
        // With no single selection (several selected) the inspector is toggled instead of opening
        // an editor.
        if (annotation != null && (editAnnotationNote || annotation.type == AnnotationType.NOTE)) {
            controller.showAnnotationEditor(annotation)
        } else {
            controller.toggleAnnotationInspector()
        }
    }

    // endregion
    // region AnnotationProvider.OnAnnotationUpdatedListener
    override fun onAnnotationCreated(annotation: Annotation) {
    }

    /**
     * Only icon state is refreshed here; the set of menu items stays as built for the selection.
     */
    override fun onAnnotationUpdated(annotation: Annotation) {
        updateIcons()
    }

    override fun onAnnotationRemoved(annotation: Annotation) {
    }

    override fun onAnnotationZOrderChanged(pageIndex: Int, oldOrder: List<Annotation>, newOrder: List<Annotation>) {}

    // endregion
    // region OnAnnotationEditingModeChangeListener
    override fun onEnterAnnotationEditingMode(controller: AnnotationEditingController) {}

    /**
     * The controller is replaced because the selection may have changed, and the whole menu is
     * regenerated for it.
     */
    override fun onChangeAnnotationEditingMode(controller: AnnotationEditingController) {
        this.controller = controller
        applyControllerChanges()
    }

    override fun onExitAnnotationEditingMode(controller: AnnotationEditingController) {}

    // endregion
    // region OnUndoHistoryChangeListener
    override fun onUndoHistoryChanged(undoManager: UndoManager) {
        updateUndoRedoButtons()
    }
    // endregion

    companion object {
        /** Styleable attributes read in [initIcons]. */
        private val ATTRS = R.styleable.pspdf__AnnotationEditingToolbarIcons

        /** Default style attribute used in [initIcons]. */
        private val DEF_STYLE_ATTR = R.attr.pspdf__annotationEditingToolbarIconsStyle
    }
}
