package com.pspdfkit.utils

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/**
 * Bundle readers that use the typed getters where the platform has them.
 */
object BundleExtensions {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun <T : Parcelable> getSupportParcelable(bundle: Bundle, key: String, clazz: Class<T>): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, clazz)
        } else {
            bundle.getParcelable(key)
        }
    }
}
