/*
 * Gives callers one PackageManager call per lookup on any API level. On Android 13 (TIRAMISU) and
 * later each lookup wraps its flags in the typed flag classes, and below that it uses the
 * deprecated Int overloads.
 */
@file:JvmName("PackageManagerExtensions")

package com.pspdfkit.utils

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle

@Suppress("DEPRECATION")
fun PackageManager.getSupportPackageInfo(packageName: String, flags: Int): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Flags is widened to Long because the typed flags class is built from a long.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}

@Suppress("DEPRECATION")
fun PackageManager.getMetaData(packageName: String): Bundle? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        ).metaData
    } else {
        getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }
}

@Suppress("DEPRECATION")
fun PackageManager.queryIntentActivities(fileIntent: Intent): List<ResolveInfo> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // A flag value of zero asks for no extra match filtering.
        queryIntentActivities(fileIntent, PackageManager.ResolveInfoFlags.of(0L))
    } else {
        queryIntentActivities(fileIntent, 0)
    }
}
