package com.pspdfkit.internal.views.magnifier

import android.os.Build
import android.view.View
import android.widget.Magnifier

/**
 * Shows an enlarged copy of the content of [view] around a point, above the finger, with the
 * platform magnifier. Before Android 9 there is no platform magnifier and nothing is shown.
 */
internal class MagnifierManager(val view: View) {

    private var magnifier: Magnifier? = null
    private var visible = false

    /** How much the content is enlarged; a change applies from the next [show]. */
    var zoom: Float = 1.25f
        set(value) {
            if (field == value) return
            field = value
            dismiss()
            magnifier = null
        }

    /** Shows the magnifier for the point [x], [y] in coordinates of [view]. */
    fun show(x: Float, y: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val current = magnifier ?: createMagnifier().also { magnifier = it }
        current.show(x, y)
        visible = true
    }

    fun dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) magnifier?.dismiss()
        visible = false
    }

    fun isMagnifierVisible(): Boolean = visible

    @Suppress("DEPRECATION")
    private fun createMagnifier(): Magnifier =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Magnifier.Builder(view).setInitialZoom(zoom).build()
        } else {
            Magnifier(view)
        }
}
