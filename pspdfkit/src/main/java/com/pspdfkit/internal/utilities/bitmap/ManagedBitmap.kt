package com.pspdfkit.internal.utilities.bitmap

import android.graphics.Bitmap
import android.util.Size
import com.pspdfkit.internal.Modules

/**
 * A bitmap shared by reference count: whoever holds it calls [incrementRefCount] and later
 * [recycleIfOwned]; the last release hands the bitmap back to the bitmap pool.
 */
internal class ManagedBitmap(val bitmap: Bitmap) {

    /** Uses [reuseBitmap] when it has the requested size, otherwise a pooled bitmap of that size. */
    constructor(reuseBitmap: Bitmap?, size: Size) : this(
        reuseBitmap?.takeIf { it.width == size.width && it.height == size.height }
            ?: Modules.getBitmapPool().getBitmap(size.width, size.height)
    )

    private var refCount = 1

    @Synchronized
    fun incrementRefCount() {
        refCount++
    }

    @Synchronized
    fun recycleIfOwned() {
        if (refCount > 0 && --refCount == 0) {
            Modules.getBitmapPool().putBitmap(bitmap)
        }
    }
}
