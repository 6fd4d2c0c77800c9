/*
 * Shows the floating buttons that create a text block, and positions them, while content editing
 * mode is active. Construction wires the click handlers, registers a mode-change listener on the
 * document view and registers this object as a document listener. If the document view is null at
 * construction, onDocumentLoaded tries the mode listener registration again. Entering the mode
 * shows the button container and decides whether the second-page button appears, exiting hides it,
 * and page changes toggle that button. unbind removes both listeners.
 */
package com.pspdfkit.internal.ui.contentediting

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager

internal class ContentEditingFabsCoordinator(
    private val fragment: PdfFragment,
    private val views: PSPDFKitViews,
    private val configuration: PdfConfiguration,
) : DocumentListener {

    private val document: PdfDocument?
        get() = fragment.document

    /**
     * Looked up on every access rather than cached, so it always reflects the fragment's current
     * view coordinator.
     */
    private val documentView: DocumentView?
        get() = fragment.internal.viewCoordinator.documentView

    private val secondPageButton: FloatingActionButton?
        get() = views.secondPageCreateTextBlockButton
    private val mainPageButton: FloatingActionButton?
        get() = views.mainPageCreateTextBlockButton
    private val secondPageButtonParent: View?
        get() = secondPageButton?.parent as? View

    /**
     * Kept so unbind can remove it; a non-null value also marks the listener as already
     * registered.
     */
    private var contentEditingListener: ContentEditingManager.OnContentEditingModeChangeListener? = null

    init {
        configureButtonClickListeners()
        installContentEditingListener()
        installDocumentListener()
    }

    fun unbind() {
        fragment.removeDocumentListener(this)
        // The mode listener is removed only if the document view is still reachable at this point.
        contentEditingListener?.let { listener ->
            documentView?.let { view ->
                view.contentEditingManager?.removeOnContentEditingModeChangeListener(listener)
            }
        }
    }

    private fun configureButtonClickListeners() {
        // With visible pages [4, 5], the main button creates the block on page 4 and the second
        // button on page 5; with one visible page both target the same page.
        configureButtonClickListener(mainPageButton) { it.first() }
        configureButtonClickListener(secondPageButton) { it.last() }
    }

    private fun configureButtonClickListener(
        button: FloatingActionButton?,
        choosePageIndex: (List<Int>) -> Int,
    ) {
        button?.setOnClickListener {
            // Visible pages are read at click time; a null or empty list, or a negative chosen
            // index, makes the click do nothing.
            val pages = documentView?.visiblePages
            if (!pages.isNullOrEmpty()) {
                val pageIndex = choosePageIndex(pages)
                if (pageIndex >= 0) {
                    documentView?.contentEditingHandler?.createTextBlockAndStartEditing(pageIndex)
                }
            }
        }
    }

    private fun installContentEditingListener() {
        // This early return stops a second registration when onDocumentLoaded runs after a
        // successful registration in init.
        if (contentEditingListener != null) return
        documentView?.let { view ->
            val listener = object : ContentEditingManager.OnContentEditingModeChangeListener {
                override fun onEnterContentEditingMode(controller: ContentEditingController) {
                    updateSecondPageButtonVisibility()
                    views.createTextBlockButtonsContainer?.visibility = View.VISIBLE
                }

                override fun onExitContentEditingMode(controller: ContentEditingController) {
                    // INVISIBLE rather than GONE keeps the container's layout space while it is
                    // hidden.
                    views.createTextBlockButtonsContainer?.visibility = View.INVISIBLE
                }
            }
            view.contentEditingManager.addOnContentEditingModeChangeListener(listener)
            contentEditingListener = listener
        }
    }

    private fun installDocumentListener() {
        fragment.addDocumentListener(this)
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        installContentEditingListener()
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        // A negative sibling index for the new page hides the second-page button.
        showSecondPageButton(fragment.getSiblingPageIndex(pageIndex) >= 0)
    }

    private fun updateSecondPageButtonVisibility() {
        // Without a document view the current visibility is left unchanged.
        val visiblePages = documentView?.visiblePages ?: return
        showSecondPageButton(visiblePages.size > 1)
    }

    private fun showSecondPageButton(show: Boolean) {
        // Without a second-page button, the main button's gravity is left untouched as well.
        if (secondPageButton == null) return
        secondPageButtonParent?.visibility = when (show) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        // The main page button moves to the start side when the second page button is shown.
        val mainPageLayoutParams = mainPageButton?.layoutParams as? FrameLayout.LayoutParams
        // Only FrameLayout parameters are adjusted; assigning layoutParams back applies the new
        // gravity.
        mainPageLayoutParams?.run {
            gravity = when (show) {
                true -> Gravity.START
                false -> Gravity.END
            }
            mainPageButton?.layoutParams = this
        }
    }
}
