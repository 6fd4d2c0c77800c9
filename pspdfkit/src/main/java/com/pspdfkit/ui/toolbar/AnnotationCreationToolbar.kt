/*
 * Builds and drives the toolbar shown while annotations are created. bindController registers the
 * toolbar with the controller's annotation manager and, when undo is enabled, with the fragment's
 * undo manager. It then builds one item for each allowed TOOL_ITEMS entry, followed by the picker,
 * undo and redo. Clicks arrive in handleMenuItemClick, which maps the item id back to a ToolItem
 * and asks the controller to change the creation mode. The controller reports the change through
 * onChangeAnnotationCreationMode, which repaints the tool selection, the picker color and the
 * undo/redo state, while undo history events refresh only undo and redo. unbindController removes
 * both listeners and clears both references, so the next bindController starts from scratch.
 */
package com.pspdfkit.ui.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import com.pspdfkit.R
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.internal.ui.toolbar.grouping.presets.AnnotationCreationToolbarAdaptiveGroupingRule
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.views.drawables.ColorCircleDrawable
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import java.util.EnumSet

/**
 * Default annotation creation toolbar showing up while annotations are created. It holds an item
 * for every annotation tool the configuration and the license enable, the picker toggling the
 * annotation inspector, and undo / redo. Clicking a tool item switches the creation mode to its
 * tool; the item of the active tool is shown selected.
 */
class AnnotationCreationToolbar : ContextualToolbar<AnnotationCreationController>, AnnotationManager.OnAnnotationCreationModeChangeListener, OnUndoHistoryChangeListener {

    /**
     * Set by bindController and by each mode change callback, and cleared by unbindController.
     * While it is null, click handling and applyControllerChanges return at once.
     */
    var controller: AnnotationCreationController? = null
    /**
     * Non-null only while bound with undo enabled. While it is null, updateUndoRedoButtons and the
     * undo/redo clicks do nothing.
     */
    private var undoManager: UndoManager? = null

    /** Color of the toolbar icons. */
    @ColorInt
    private var iconColor: Int = 0

    /** Color to use instead of [iconColor] for the selected tool. */
    @ColorInt
    private var iconColorActivated: Int = 0

    /**
     * Every constructor calls init after the superclass constructor, because init reads
     * defaultIconsColor and the close button, which ContextualToolbar sets up during its own
     * construction.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        iconColor = defaultIconsColor
        iconColorActivated = defaultIconsColorActivated
        closeButton.iconColor = iconColor
        dragButtonColor = iconColor

        // notifyToolbarChanged passes the items through this rule, so when fewer fit than the list
        // holds they are merged into groups. The rule is built with MEASUREMENT_TOOLS as its only
        // adaptive option.
        menuItemGroupingRule = AnnotationCreationToolbarAdaptiveGroupingRule(getContext(), EnumSet.of(AdaptiveGroupingRule.MEASUREMENT_TOOLS))
    }

    override fun bindController(controller: AnnotationCreationController) {
        this.controller = controller
        // Registering here lets every later mode change reach onChangeAnnotationCreationMode and
        // refresh the items.
        controller.annotationManager.addOnAnnotationCreationModeChangeListener(this)
        // The undo listener is registered only when undo is enabled; otherwise undoManager stays
        // null and undo/redo clicks do nothing.
        if (controller.configuration.isUndoEnabled) {
            undoManager = controller.fragment.undoManager.also { it.addOnUndoHistoryChangeListener(this) }
        }
        // Items are rebuilt on every bind because the set of tools, undo and redo depends on this
        // controller's configuration.
        menuItems = generateMenuItems(controller)
        // Must run after the new items exist, since it finds them by id to mark the active tool
        // and paint the picker.
        applyControllerChanges()
        // Lays out the new list; without this call the old views would stay on screen.
        notifyToolbarChanged()
    }

    override fun unbindController() {
        // When nothing is bound both references are null, so calling this again does nothing.
        controller?.annotationManager?.removeOnAnnotationCreationModeChangeListener(this)
        undoManager?.removeOnUndoHistoryChangeListener(this)
        undoManager = null
        controller = null
    }

    override fun isControllerBound(): Boolean = controller != null

    override fun handleMenuItemClick(item: ContextualToolbarMenuItem) {
        // Clicks that arrive after unbinding are ignored.
        val controller = this.controller ?: return
        // A grouped item forwards clicks to its currently selected child.
        val menuItem = item.defaultSelectedMenuItem ?: item
        // Disabled items, such as undo with an empty history, do nothing when clicked.
        if (!menuItem.isEnabled) {
            return
        }

        val id = menuItem.id
        // The lookup goes by id because some tools repeat: the pen and highlighter items both use
        // INK, and square and cloudy both use SQUARE. Only the id tells them apart and carries the
        // variant.
        val toolItem = TOOL_ITEMS.firstOrNull { it.id == id }

        // The close button's id comes from View.generateViewId, so it is compared with the field
        // rather than a resource id.
        if (id == closeButton.id) {
            controller.fragment.exitCurrentlyActiveMode()
        } else if (toolItem != null) {
            // Clicking the item of the active tool deselects it and leaves no tool active.
            if (menuItem.isSelected) {
                // ContextualToolbar flips isSelected on a selectable item before calling here. A
                // click on an unselected highlight item therefore arrives with isSelected true and
                // switches to HIGHLIGHT with the default variant.
                controller.changeAnnotationCreationMode(toolItem.tool, toolItem.variant)
            } else {
                // The NONE mode comes back through onChangeAnnotationCreationMode, and
                // applyControllerChanges then deselects every tool item.
                controller.changeAnnotationCreationMode(AnnotationTool.NONE, AnnotationToolVariant.defaultVariant())
            }
        } else if (id == R.id.pspdf__annotation_creation_toolbar_item_picker) {
            controller.toggleAnnotationInspector()
        } else if (id == R.id.pspdf__annotation_creation_toolbar_item_undo) {
            // Does nothing when undo is off (undoManager is null) or the history has nothing to
            // undo. Redo below follows the same rule.
            undoManager?.takeIf { it.canUndo() }?.undo()
        } else if (id == R.id.pspdf__annotation_creation_toolbar_item_redo) {
            undoManager?.takeIf { it.canRedo() }?.redo()
        }
    }

    /** An item per enabled tool, then the picker, undo and redo. */
    private fun generateMenuItems(controller: AnnotationCreationController): MutableList<ContextualToolbarMenuItem> {
        val context = getContext()
        // Fixes the context and both icon colors, so every item built here is tinted with the
        // toolbar's current colors.
        fun item(@IdRes id: Int, icon: Drawable, title: String, position: ContextualToolbarMenuItem.Position, selectable: Boolean) =
            ContextualToolbarMenuItem.createSingleItem(context, id, icon, title, iconColor, iconColorActivated, position, selectable)

        val menuItems: MutableList<ContextualToolbarMenuItem> = ArrayList()
        for (toolItem in TOOL_ITEMS) {
            // Tools ruled out by the configuration or license get no item at all. findItemById
            // then returns null for them, and applyControllerChanges skips them.
            if (!Modules.getFeatures().canUseAnnotationTool(controller.configuration, toolItem.tool)) {
                continue
            }
            // Tool items are START items and selectable, so a click toggles their selection. The
            // picker, undo and redo are END items and are not selectable.
            menuItems.add(
                item(
                    toolItem.id,
                    AppCompatResources.getDrawable(context, toolItem.icon)!!,
                    LocalizationUtils.getString(context, PresentationUtils.getTitleForAnnotationTool(toolItem.tool)),
                    ContextualToolbarMenuItem.Position.START,
                    true
                )
            )
        }

        // The icon is drawn from iconColor and the controller's current color.
        // applyControllerChanges replaces it whenever the mode changes.
        val pickerMenuItem = item(
            R.id.pspdf__annotation_creation_toolbar_item_picker,
            ColorCircleDrawable.filledCircle(context, iconColor, controller.color),
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color),
            ContextualToolbarMenuItem.Position.END,
            false
        )
        // Tinting stays off so the circle keeps showing the tool's color.
        pickerMenuItem.setTintingEnabled(false)
        menuItems.add(pickerMenuItem)

        // Redo is added only inside the undo branch, so redo enabled without undo yields neither
        // item. With both enabled, the END side reads picker, undo, redo.
        if (controller.configuration.isUndoEnabled) {
            menuItems.add(
                item(
                    R.id.pspdf__annotation_creation_toolbar_item_undo,
                    AppCompatResources.getDrawable(context, R.drawable.pspdf__ic_undo)!!,
                    LocalizationUtils.getString(context, R.string.pspdf__undo),
                    ContextualToolbarMenuItem.Position.END,
                    false
                )
            )
            if (controller.configuration.isRedoEnabled) {
                menuItems.add(
                    item(
                        R.id.pspdf__annotation_creation_toolbar_item_redo,
                        AppCompatResources.getDrawable(context, R.drawable.pspdf__ic_redo)!!,
                        LocalizationUtils.getString(context, R.string.pspdf__redo),
                        ContextualToolbarMenuItem.Position.END,
                        false
                    )
                )
            }
        }
        return menuItems
    }

    /** Shows the active tool's item selected, the picker in the tool's color, and undo / redo availability. */
    private fun applyControllerChanges() {
        val controller = this.controller ?: return
        for (toolItem in TOOL_ITEMS) {
            // Each selection is set from scratch and is true only when both tool and variant
            // match. With INK active in the highlighter variant, the pen item (default variant) is
            // deselected and the highlighter item selected. findItemById also searches inside
            // groups.
            findItemById(toolItem.id)?.isSelected =
                toolItem.tool == controller.activeAnnotationTool && toolItem.variant == controller.activeAnnotationToolVariant
        }
        findItemById(R.id.pspdf__annotation_creation_toolbar_item_picker)?.run {
            // A new circle is built each time because the color may change along with the tool.
            setIcon(ColorCircleDrawable.filledCircle(context, iconColor, controller.color))
            // The picker is hidden (GONE) rather than removed, so it keeps its place in the list
            // for modes that show it.
            setVisible(controller.shouldDisplayPicker())
        }
        updateUndoRedoButtons()
    }

    private fun updateUndoRedoButtons() {
        // Without undo enabled there are no undo or redo items, so there is nothing to refresh.
        val undoManager = this.undoManager ?: return
        setMenuItemEnabled(R.id.pspdf__annotation_creation_toolbar_item_undo, undoManager.canUndo())
        // When redo is disabled, findItemById finds no redo item and this call changes nothing.
        setMenuItemEnabled(R.id.pspdf__annotation_creation_toolbar_item_redo, undoManager.canRedo())
    }

    // region OnAnnotationCreationModeChangeListener
    override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) {}

    override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) {
        // The controller passed in replaces the stored one, so later clicks act on whichever
        // controller reported the change.
        this.controller = controller
        applyControllerChanges()
    }

    override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) {}

    // endregion
    // region OnUndoHistoryChangeListener
    override fun onUndoHistoryChanged(undoManager: UndoManager) {
        // Only the enabled states of undo and redo change; the item list stays the same.
        updateUndoRedoButtons()
    }
    // endregion

    /** The item of a tool and its variant. */
    private class ToolItem(
        @IdRes val id: Int,
        val tool: AnnotationTool,
        @DrawableRes val icon: Int,
        val variant: AnnotationToolVariant = AnnotationToolVariant.defaultVariant()
    )

    /**
     * TOOL_ITEMS sets both the order of the tool items and the id-to-tool mapping used by clicks
     * and selection. Each id must appear only once, because lookups take the first match.
     */
    companion object {
        /** The tool items in the order of the toolbar. */
        private val TOOL_ITEMS = listOf(
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_highlight, AnnotationTool.HIGHLIGHT, R.drawable.pspdf__ic_highlight),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_squiggly, AnnotationTool.SQUIGGLY, R.drawable.pspdf__ic_squiggly),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_strikeout, AnnotationTool.STRIKEOUT, R.drawable.pspdf__ic_strikeout),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_underline, AnnotationTool.UNDERLINE, R.drawable.pspdf__ic_underline),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_redaction, AnnotationTool.REDACTION, R.drawable.pspdf__ic_redaction),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_note, AnnotationTool.NOTE, R.drawable.pspdf__note_icon_note),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker, AnnotationTool.INSTANT_COMMENT_MARKER, R.drawable.pspdf__ic_instant_comment),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_freetext, AnnotationTool.FREETEXT, R.drawable.pspdf__ic_freetext),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_freetext_callout, AnnotationTool.FREETEXT_CALLOUT, R.drawable.pspdf__ic_freetext_callout),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_signature, AnnotationTool.SIGNATURE, R.drawable.pspdf__ic_signature),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_ink_pen, AnnotationTool.INK, R.drawable.pspdf__ic_stylus),
            ToolItem(
                R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter, AnnotationTool.INK, R.drawable.pspdf__ic_highlight,
                AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)
            ),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_magic_ink, AnnotationTool.MAGIC_INK, R.drawable.pspdf__ic_stylus),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_line, AnnotationTool.LINE, R.drawable.pspdf__ic_line),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_square, AnnotationTool.SQUARE, R.drawable.pspdf__ic_square),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_circle, AnnotationTool.CIRCLE, R.drawable.pspdf__ic_circle),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_polygon, AnnotationTool.POLYGON, R.drawable.pspdf__ic_polygon),
            ToolItem(
                R.id.pspdf__annotation_creation_toolbar_item_cloudy, AnnotationTool.SQUARE, R.drawable.pspdf__ic_square,
                AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.CLOUDY)
            ),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_polyline, AnnotationTool.POLYLINE, R.drawable.pspdf__ic_polyline),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_image, AnnotationTool.IMAGE, R.drawable.pspdf__ic_stamp),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_stamp, AnnotationTool.STAMP, R.drawable.pspdf__ic_stamp),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_camera, AnnotationTool.CAMERA, R.drawable.pspdf__ic_stamp),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_sound, AnnotationTool.SOUND, R.drawable.pspdf__ic_sound),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_measurement_distance, AnnotationTool.MEASUREMENT_DISTANCE, R.drawable.pspdf__ic_line),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter, AnnotationTool.MEASUREMENT_PERIMETER, R.drawable.pspdf__ic_polyline),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon, AnnotationTool.MEASUREMENT_AREA_POLYGON, R.drawable.pspdf__ic_polygon),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse, AnnotationTool.MEASUREMENT_AREA_ELLIPSE, R.drawable.pspdf__ic_circle),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect, AnnotationTool.MEASUREMENT_AREA_RECT, R.drawable.pspdf__ic_square),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_eraser, AnnotationTool.ERASER, R.drawable.pspdf__ic_delete),
            ToolItem(R.id.pspdf__annotation_creation_toolbar_item_multi_selection, AnnotationTool.ANNOTATION_MULTI_SELECTION, R.drawable.pspdf__ic_edit)
        )
    }
}
