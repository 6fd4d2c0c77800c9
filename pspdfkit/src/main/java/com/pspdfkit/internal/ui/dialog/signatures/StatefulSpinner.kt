/*
 * Extends AppCompatSpinner to keep an open flag and notify an optional listener when its drop-down
 * opens and closes. Opening is detected in performClick, which sets the flag and fires the open
 * callback before the base class shows the popup. Closing is inferred later in
 * onWindowFocusChanged, when the window regains focus while the flag is still set.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * An [AppCompatSpinner] that tracks whether its drop-down is open and reports open and close events.
 */
internal class StatefulSpinner : AppCompatSpinner {

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened(spinner: AppCompatSpinner)
        fun onSpinnerClosed(spinner: AppCompatSpinner)
    }

    private var onSpinnerEventsListener: OnSpinnerEventsListener? = null

    /**
     * Set only by performClick and cleared only by performCloseEvent, so regaining focus without a
     * prior click fires no close event.
     */
    private var isOpen: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, mode: Int) : super(context, mode)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, mode: Int) : super(context, attrs, defStyleAttr, mode)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, mode: Int, popupTheme: Resources.Theme) :
        super(context, attrs, defStyleAttr, mode, popupTheme)

    /**
     * The listener is notified before super.performClick, so it runs before the popup is shown.
     */
    override fun performClick(): Boolean {
        isOpen = true
        onSpinnerEventsListener?.onSpinnerOpened(this)
        return super.performClick()
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener?) {
        this.onSpinnerEventsListener = onSpinnerEventsListener
    }

    /**
     * Clearing the flag means later focus gains fire no further onSpinnerClosed until the next
     * click.
     */
    private fun performCloseEvent() {
        isOpen = false
        onSpinnerEventsListener?.onSpinnerClosed(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Regaining window focus while open means the drop-down was dismissed.
        if (isOpen && hasWindowFocus) {
            performCloseEvent()
        }
    }
}
