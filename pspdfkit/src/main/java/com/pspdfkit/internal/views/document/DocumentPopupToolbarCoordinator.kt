package com.pspdfkit.internal.views.document

import android.graphics.PointF
import androidx.annotation.IntRange
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManagerProvider
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler.HandleDragStatus
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler.OnDragStatusChangeListener
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Tracks the single popup toolbar on screen so that showing a new one first dismisses the old one,
 * and hides or re-shows it around scrolling and selection-handle drags.
 */
@StabilityInferred(parameters = 0)
internal class DocumentPopupToolbarCoordinator(
    private val fragment: PdfFragment,
    private val copyPasteManagerProvider: CopyPasteManagerProvider
) : OnDragStatusChangeListener {

    private val pasteToolbar: PopupToolbar by lazy {
        return@lazy createNewToolbar().apply {
            menuItems =
                listOf(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_paste_annotation, R.string.pspdf__paste))
        }
    }

    /**
     * Null when the configuration disables the text selection popup; every method that uses it
     * then returns early.
     */
    private val textSelectionPopupToolbar: PdfTextSelectionPopupToolbar? by lazy {
        if (fragment.configuration.isTextSelectionPopupToolbarEnabled) PdfTextSelectionPopupToolbar(fragment) else null
    }

    private var handleDragStatus: HandleDragStatus = HandleDragStatus.NO_DRAG

    var onPreparePopupToolbarListener: OnPreparePopupToolbarListener? = null

    private var delayedPopupShowing: Disposable? = null

    private var currentlyShownPopupToolbar: PopupToolbar? = null

    fun createNewToolbar(): PopupToolbar {
        return PopupToolbar(fragment)
    }

    fun onTextSelectionToolbarRequested(textSelectionSpecialModeHandler: TextSelectionSpecialModeHandler) {
        val textSelectionPopupToolbar = textSelectionPopupToolbar
        textSelectionPopupToolbar ?: return

        // We simply bind the existing global TextSelectionPopupToolbar to the current mode handler.
        textSelectionPopupToolbar.bindController(textSelectionSpecialModeHandler)

        // Call the user callback.
        onPreparePopupToolbarListener?.onPrepareTextSelectionPopupToolbar(textSelectionPopupToolbar)

        // Dismissed before the drag check, so an ongoing handle drag leaves no toolbar visible.
        currentlyShownPopupToolbar?.dismiss()

        // Actually show the popup only if no selection handle is being dragged.
        if (handleDragStatus == HandleDragStatus.NO_DRAG) {
            // currentlyShownPopupToolbar is only updated when the toolbar is really shown, so a
            // drag in progress does not mark it for re-showing after scrolling.
            textSelectionPopupToolbar.showForSelectedText()
            currentlyShownPopupToolbar = textSelectionPopupToolbar
        }
    }

    /**
     * Show the paste toolbar over the document.
     *
     * @param pageIndex The page for which to show the toolbar.
     * @param x The x coordinate of the view top left corner of the new toolbar.
     * @param y The y coordinate of the view top left corner of the new toolbar.
     */
    fun showPasteToolbar(@IntRange(from = 0) pageIndex: Int, x: Float, y: Float) {
        val copyPasteManager = copyPasteManagerProvider.copyPasteManager

        // The listener is replaced on every call because it captures this call's pageIndex and
        // coordinates.
        if (copyPasteManager != null && copyPasteManager.canPasteAnnotations() && fragment.configuration.isCopyPasteEnabled) {
            pasteToolbar.setOnPopupToolbarItemClickedListener { item: PopupToolbarMenuItem ->
                if (item.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
                    // Checked again at click time because the clipboard may have changed since the
                    // toolbar appeared.
                    if (copyPasteManager.canPasteAnnotations()) {
                        val touchPoint = PointF(x, y)
                        // The result is not awaited; the toolbar is dismissed right away whether
                        // or not the paste finishes.
                        copyPasteManager.pasteAnnotationsAsync(pageIndex, touchPoint).subscribe()
                    }
                    pasteToolbar.dismiss()
                }
                // Returns true for every item, so clicks are always reported as handled.
                true
            }
            showPopupToolbar(pasteToolbar, pageIndex, x, y)
        }
    }

    /**
     * Show the popup over the document.
     *
     * @param toolbar The toolbar to be shown
     * @param pageIndex The page for which to show the annotation selection popup.
     * @param x The x coordinate of the view top left corner of the new popup.
     * @param y The y coordinate of the view top left corner of the new popup.
     */
    fun showPopupToolbar(toolbar: PopupToolbar, pageIndex: Int, x: Float, y: Float) {
        dismissActivePopupToolbar()
        toolbar.show(pageIndex, x, y)
        currentlyShownPopupToolbar = toolbar
    }

    /**
     * Dismiss all active popups.
     */
    fun dismissActivePopupToolbar() {
        currentlyShownPopupToolbar?.dismiss()
        currentlyShownPopupToolbar = null
    }

    /**
     * Hide the TextSelectionPopupToolbar if the user is dragging a text selection handle.
     * Show the toolbar again when this user stops the selection drag.
     */
    override fun onDragStatusChanged(handleDragStatus: HandleDragStatus) {
        val textSelectionPopupToolbar = textSelectionPopupToolbar
        textSelectionPopupToolbar ?: return
        // Any status other than the two drag directions counts as NO_DRAG and shows the toolbar
        // again for the current selection.
        this.handleDragStatus = when (handleDragStatus) {
            HandleDragStatus.DRAGGING_LEFT -> {
                textSelectionPopupToolbar.dismiss()
                HandleDragStatus.DRAGGING_LEFT
            }
            HandleDragStatus.DRAGGING_RIGHT -> {
                textSelectionPopupToolbar.dismiss()
                HandleDragStatus.DRAGGING_RIGHT
            }
            else -> {
                textSelectionPopupToolbar.showForSelectedText()
                HandleDragStatus.NO_DRAG
            }
        }
    }

    /**
     * Dismiss any active popups.
     */
    fun onDocumentViewScrolling() {
        delayedPopupShowing.safelyDispose()
        // Only the paste toolbar is forgotten after scrolling; any other toolbar stays recorded so
        // the delayed task can show it again once scrolling stops.
        currentlyShownPopupToolbar?.let {
            it.dismiss()
            if (it == pasteToolbar) {
                currentlyShownPopupToolbar = null
            }
        }
    }

    /**
     * Start a timer to re-show any previously displayed popup after a short delay.
     */
    fun onDocumentViewStoppedScrolling() {
        // Each stop cancels any pending re-show, and scrolling cancels it too, so only the last
        // stop, 150 ms later, shows a toolbar.
        delayedPopupShowing.safelyDispose()
        delayedPopupShowing = Completable.fromAction {
            // If the previous toolbar was forcefully dismissed, we don't re-display it.
            val currentlyShownPopupToolbar = currentlyShownPopupToolbar ?: return@fromAction
            // The text selection toolbar is placed again from the current selection; other
            // toolbars reuse their last position through showAgain.
            if (currentlyShownPopupToolbar is PdfTextSelectionPopupToolbar) {
                currentlyShownPopupToolbar.showForSelectedText()
            } else {
                currentlyShownPopupToolbar.showAgain()
            }
        }
            .delaySubscription(150L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe()
    }
}
