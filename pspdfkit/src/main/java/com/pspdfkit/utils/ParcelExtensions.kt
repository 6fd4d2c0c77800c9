/*
 * Reads Parcelable values from a Parcel using the newest read call the running API level offers.
 * List reads use the element class's own class loader.
 */
@file:JvmName("ParcelExtensions")

package com.pspdfkit.utils

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

@Suppress("DEPRECATION")
fun <T : Parcelable> Parcel.readSupportList(list: List<T>, clazz: Class<T>): List<T> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readParcelableList(list, clazz.classLoader, clazz)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        readParcelableList(list, clazz.classLoader)
    } else {
        // Below Q, readList fills the given list in place, so that same list object is returned.
        readList(list, clazz.classLoader)
        list
    }
}

@Suppress("DEPRECATION")
fun <T : Parcelable> Parcel.readSupportParcelable(classLoader: ClassLoader?, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readParcelable(classLoader, clazz)
    } else {
        readParcelable(classLoader)
    }
}
