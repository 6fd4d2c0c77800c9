package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap

/**
 * Reuses bitmaps of equal size, so that rendering does not allocate a new bitmap every time.
 * Tiles have their own pool of one fixed size.
 */
class BitmapPool {
    private val bitmaps = ArrayList<Bitmap>()
    private val tileBitmaps = ArrayList<Bitmap>()
    private var tileWidth = 0
    private var tileHeight = 0

    /** A bitmap of the given size, taken from the pool when one is there, otherwise a new one. */
    @Synchronized
    fun getBitmap(width: Int, height: Int): Bitmap {
        val index = bitmaps.indexOfFirst { it.width == width && it.height == height }
        return if (index >= 0) bitmaps.removeAt(index) else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    @Synchronized
    fun putBitmap(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled || bitmaps.any { it === bitmap }) return
        bitmaps.add(bitmap)
        if (bitmaps.size > MAX_POOL_SIZE) bitmaps.removeAt(0).recycle()
    }

    /** Sets the tile size; tiles of an earlier size are dropped. */
    @Synchronized
    fun initializeBitmapTilePool(width: Int, height: Int) {
        if (width == tileWidth && height == tileHeight) return
        tileWidth = width
        tileHeight = height
        tileBitmaps.forEach { it.recycle() }
        tileBitmaps.clear()
    }

    @Synchronized
    fun getTileBitmap(): Bitmap? {
        if (tileWidth <= 0 || tileHeight <= 0) return null
        return tileBitmaps.removeLastOrNull() ?: Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888)
    }

    @Synchronized
    fun putTileBitmap(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled || bitmap.width != tileWidth || bitmap.height != tileHeight) return
        if (tileBitmaps.none { it === bitmap }) tileBitmaps.add(bitmap)
    }

    @Synchronized
    fun clear() {
        bitmaps.forEach { it.recycle() }
        bitmaps.clear()
        tileBitmaps.forEach { it.recycle() }
        tileBitmaps.clear()
    }

    private companion object {
        const val MAX_POOL_SIZE = 16
    }
}
