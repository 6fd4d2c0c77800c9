package com.pspdfkit.internal.utilities

import android.view.View

/** Shows the view, or removes it from the layout ([View.GONE]). */
internal fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
