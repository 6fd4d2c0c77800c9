package com.pspdfkit.document.providers;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Supplies the bytes of a document (or of an image or other resource) from any source.
 */
public interface DataProvider extends Parcelable {

    /** Returned by {@link #getSize()} when the size is not known. */
    long FILE_SIZE_UNKNOWN = -1;

    /** Returned by {@link #read(long, long)} when no data can be read. */
    byte[] NO_DATA_AVAILABLE = new byte[0];

    /** Reads up to {@code size} bytes starting at {@code offset}. */
    @NonNull
    byte[] read(long size, long offset);

    /** Total size in bytes, or {@link #FILE_SIZE_UNKNOWN}. */
    long getSize();

    /** A string identifying the data (used for caching). */
    @NonNull
    String getUid();

    /** A title for the data, for example its file name, or null. */
    @Nullable
    String getTitle();

    /** Called when the data is no longer read; frees what the provider holds. */
    default void release() {
    }
}
