/*
 * Holds one shared Activity weakly, so reading it returns null before any assignment or after that
 * Activity is collected.
 */
package com.pspdfkit.internal.utilities

import android.app.Activity
import java.lang.ref.WeakReference

@Suppress("WeakerAccess", "MemberVisibilityCanBePrivate", "unused")
internal object ActivityContextProvider {

    private var activityContextRef: WeakReference<Activity>? = null

    var activityContext: Activity?
        get() {
            return activityContextRef?.get()
        }
        set(value) {
            // Assigning null stores a reference to null rather than clearing the field.
            activityContextRef = WeakReference(value)
        }
}
