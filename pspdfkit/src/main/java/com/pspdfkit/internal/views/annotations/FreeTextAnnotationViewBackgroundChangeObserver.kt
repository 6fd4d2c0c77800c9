package com.pspdfkit.internal.views.annotations

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Updates the background color of the FreeTextAnnotationView whenever the observed value changes.
 */
internal class FreeTextAnnotationViewBackgroundChangeObserver(
    initialValue: Boolean,
    private val view: FreeTextAnnotationView
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Only recalculates the background when the flag actually flips, skipping redundant
        // redraws.
        if (oldValue != newValue) {
            view.updateBackgroundColor()
        }
    }
}
