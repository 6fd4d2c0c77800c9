/*
 * Answers Android SDK level checks as read-only properties that read Build.VERSION.SDK_INT on each
 * access. Each isAtLeast property compares the level with >= against a version code. Each one
 * carries @ChecksSdkIntAtLeast, so lint accepts calls to newer APIs inside its true branch. Each
 * isOlderThan property is the plain negation of its matching isAtLeast, while isLollipop and
 * isMarshmallow match exactly one level.
 */
package com.pspdfkit.internal.utilities

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Version helper class for [Build.VERSION_CODES]
 *
 */
internal object AndroidVersion {
    /**
     * This is an exact match, so it is true on API 21 but false on API 22, which is also a
     * Lollipop release.
     */
    val isLollipop: Boolean
        get() = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP

    val isAtLeastMarshmallow: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * This uses equality, unlike isAtLeastMarshmallow. On API 24 this is false while that one is
     * true.
     */
    val isMarshmallow: Boolean
        get() = Build.VERSION.SDK_INT == Build.VERSION_CODES.M

    /**
     * This is derived from isAtLeastMarshmallow, so the two always disagree. API 22 gives true
     * here.
     */
    val isOlderThanMarshmallow: Boolean
        get() = !isAtLeastMarshmallow

    val isAtLeastNougat: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    val isOlderThanNougat: Boolean
        get() = !isAtLeastNougat

    val isAtLeastNougatMr1: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N_MR1)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1

    val isAtLeastOreo: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    val isOlderThanOreo: Boolean
        get() = !isAtLeastOreo

    val isAtLeastPie: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    val isAtLeastAndroidTen: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    val isOlderThanAndroidTen: Boolean
        get() = !isAtLeastAndroidTen

    val isAtLeastAndroidEleven: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    val isOlderThanAndroidEleven: Boolean
        get() = !isAtLeastAndroidEleven

    val isAtLeastAndroidTwelve: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    val isOlderThanAndroidTwelve: Boolean
        get() = !isAtLeastAndroidTwelve

    val isAtLeastAndroidThirteen: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    val isAtLeastAndroid14: Boolean
        @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
