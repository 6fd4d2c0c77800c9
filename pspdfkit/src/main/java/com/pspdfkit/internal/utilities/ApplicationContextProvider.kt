/*
 * Holds one shared Context strongly; reading it before any assignment throws
 * IllegalStateException, so it must be set first.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

@Suppress("unused", "MemberVisibilityCanBePrivate")
internal object ApplicationContextProvider {

    private var applicationContextRef: Context? = null

    var applicationContext: Context
        get() {
            // A missing value fails here, before the non-null assertion below runs.
            check(applicationContextRef != null) { "The application context should not be null. Please call fun setApplicationContext(context: Context) first" }
            return applicationContextRef!!
        }
        set(value) {
            applicationContextRef = value
        }
}
