package com.pspdfkit.internal.configuration.theming

import android.content.Context

class ActivityTheme(val context: Context) {
    /**
     * Each style reads the theme only on first access and then keeps that result for this context.
     */
    val contextualToolbarTheme: ContextualToolbarStyle by lazy {
        ContextualToolbarStyle(context)
    }

    val mainToolbarStyle: MainToolbarStyle by lazy {
        MainToolbarStyle(context)
    }
}
