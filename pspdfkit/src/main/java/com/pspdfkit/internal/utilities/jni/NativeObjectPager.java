/*
 * Serves windows of a wrapped list so that callers can read it page by page with size() and
 * get(offset, length).
 */
package com.pspdfkit.internal.utilities.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that can iterate an object list in a paged way.
 */
public class NativeObjectPager<T> {

    @NonNull private final List<? extends T> objects;

    public NativeObjectPager(@NonNull List<? extends T> objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    @NonNull
    public ArrayList<T> get(int offset, int length) {
        ArrayList<T> objectsSplice = new ArrayList<>(length);

        int size = size();
        // The end is clamped to size, so the last page may be short: with 10 items, get(8, 5)
        // returns only items 8 and 9.
        for (int idx = offset; idx < Math.min(offset + length, size); idx++) {
            objectsSplice.add(objects.get(idx));
        }

        return objectsSplice;
    }
}
