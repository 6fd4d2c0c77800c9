/*
 * Builds a property delegate that stores a value and reports changed assignments to a callback.
 */
package com.pspdfkit.internal.utilities

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal inline fun <T> onChange(initialValue: T, crossinline onChange: (T) -> Unit): ReadWriteProperty<Any?, T> =
    object : ObservableProperty<T>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
            // Compared with equals, so assigning an equal value skips the callback.
            if (oldValue != newValue) onChange(newValue)
        }
    }
