package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * One tab of the outline pager (contents, bookmarks, annotations, document info, embedded files).
 * The pager shows and hides tabs through [onShow] and [onHide]; a tab that needs fresh content
 * reloads it in [refresh], which [refreshIfSelected] runs only while the tab is shown.
 */
internal abstract class OutlinePagerBaseView<T>(context: Context) : FrameLayout(context) {

    /** Told when an item of a tab was tapped. */
    fun interface OnItemTappedListener<T> {
        fun onItemTapped(view: OutlinePagerBaseView<T>, item: T)
    }

    /** Told when a tab asks to close the outline, for instance after a tap that leaves it. */
    fun interface OnHideListener {
        fun onHide(view: OutlinePagerBaseView<*>)
    }

    /** Whether the pager shows this tab now. */
    var isDisplayed = false
        private set

    var onHideListener: OnHideListener? = null

    /** The tab's title. */
    abstract fun getTitle(): String

    /** Id of the tab's button in the pager's tab bar. */
    @IdRes
    abstract fun getTabButtonId(): Int

    @UiThread
    abstract fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?)

    abstract fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration)

    /** Called when the pager shows this tab. */
    open fun onShow() {
        isDisplayed = true
    }

    /** Called when the pager hides this tab. */
    open fun onHide() {
        isDisplayed = false
    }

    /** Reloads the tab's content. */
    open fun refresh() {}

    /** Reloads the tab's content if it is shown. */
    fun refreshIfSelected() {
        if (isDisplayed) refresh()
    }

    protected fun notifyOnHideListener() {
        onHideListener?.onHide(this)
    }
}
