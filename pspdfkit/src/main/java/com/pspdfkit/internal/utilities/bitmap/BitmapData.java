/*
 * Carries an encoded image byte array together with its pixel width and height and the
 * Bitmap.CompressFormat the bytes are in. The constructor stores each argument as given.
 */
package com.pspdfkit.internal.utilities.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/*
 * Holds encoded bitmap data together with its size and compression format.
 */
public class BitmapData {

    @NonNull private final byte[] data;
    private final int width;
    private final int height;
    @NonNull private final Bitmap.CompressFormat compressFormat;

    public BitmapData(@NonNull byte[] data, int width, int height, @NonNull Bitmap.CompressFormat compressFormat) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
    }

    /**
     * Returns the stored array itself, not a copy, so writes to it change this object's data.
     */
    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }
}
