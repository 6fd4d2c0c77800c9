package com.pspdfkit.ui.toolbar.popup

import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar

/**
 * The popup toolbar over selected text: copy, highlight, speak and share. Items the configuration
 * or the license rules out are not shown.
 */
open class PdfTextSelectionPopupToolbar(fragment: PdfFragment) : PopupToolbar(fragment) {

    private var controller: TextSelectionSpecialModeHandler? = null

    /** Binds the toolbar to the text selection it acts on. */
    internal fun bindController(controller: TextSelectionSpecialModeHandler) {
        this.controller = controller
        menuItems = createMenuItems()
        setOnPopupToolbarItemClickedListener { item -> onItemClicked(controller, item.id) }
    }

    private fun createMenuItems(): List<PopupToolbarMenuItem> {
        val configuration = fragment.configuration
        val items = mutableListOf<PopupToolbarMenuItem>()
        if (configuration.isCopyPasteEnabled) {
            items.add(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_copy, R.string.pspdf__copy))
        }
        if (Modules.getFeatures().canEditAnnotationType(configuration, AnnotationType.HIGHLIGHT)) {
            items.add(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_highlight, R.string.pspdf__edit_menu_highlight))
        }
        items.add(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_speak, R.string.pspdf__speak))
        items.add(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_share, R.string.pspdf__share))
        return items
    }

    private fun onItemClicked(controller: TextSelectionSpecialModeHandler, id: Int): Boolean {
        val handled = when (id) {
            R.id.pspdf__text_selection_toolbar_item_copy -> controller.copySelectedText()
            R.id.pspdf__text_selection_toolbar_item_highlight -> controller.highlightSelectedText()
            R.id.pspdf__text_selection_toolbar_item_speak -> controller.speakSelectedText()
            R.id.pspdf__text_selection_toolbar_item_share -> controller.shareSelectedText()
            else -> false
        }
        // Copy and highlight are done with the selection; speaking and sharing keep it.
        if (handled && (id == R.id.pspdf__text_selection_toolbar_item_copy || id == R.id.pspdf__text_selection_toolbar_item_highlight)) {
            dismiss()
            controller.exitActiveMode()
        }
        return handled
    }

    /** Shows the toolbar above the current selection. */
    fun showForSelectedText() {
        val controller = controller ?: return
        val selection = controller.textSelection ?: return
        val position = controller.getToolbarPosition(TOOLBAR_OFFSET) ?: return
        show(selection.pageIndex, position.x, position.y)
    }

    private companion object {
        /** How far above the selection the toolbar's top is placed, in pixels. */
        const val TOOLBAR_OFFSET = 160f
    }
}
