package com.pspdfkit.signatures;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the bitmaps of image signatures for the running app, each under an identifier that the
 * {@link Signature} stores.
 */
public final class SignatureBitmapStorage {

    @NonNull private final Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private int nextIdentifier = 1;

    /** Stores a bitmap; returns its identifier. */
    public synchronized int storeBitmap(@NonNull Bitmap bitmap) {
        final int identifier = nextIdentifier++;
        bitmaps.put(identifier, bitmap);
        return identifier;
    }

    /** The bitmap stored under {@code identifier}, or null. */
    @Nullable
    public synchronized Bitmap getBitmap(int identifier) {
        return bitmaps.get(identifier);
    }

    /** Forgets every stored bitmap. */
    public synchronized void release() {
        bitmaps.clear();
    }
}
