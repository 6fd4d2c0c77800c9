package com.pspdfkit.internal.views.annotations

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/** Applies the bound annotation's alpha to the view while the observed flag is set, otherwise full opacity. */
internal class FreeTextAnnotationViewAlphaChangeObserver(
    initialValue: Boolean,
    private val view: FreeTextAnnotationView
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Runs only on a real change, so setting the same value again leaves any alpha set
        // elsewhere untouched.
        if (oldValue != newValue) {
            view.alpha =
                if (newValue) {
                    // Falls back to full opacity when no annotation is bound.
                    view.boundAnnotation?.alpha ?: 1f
                } else {
                    1f
                }
        }
    }
}
