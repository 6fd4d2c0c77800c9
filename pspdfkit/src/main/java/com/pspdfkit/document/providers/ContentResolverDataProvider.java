/*
 * Resolves its Uri through the application context's ContentResolver on every call, so the
 * provider itself holds only the Uri, a cached size and an open write stream. Each read reopens
 * the input and skips to the offset, while getSize queries the length once and keeps it until
 * startWrite clears it. A save runs startWrite, then write calls, then finishWrite, and all three
 * share writeStream. Only the Uri is parcelled, so a recreated provider starts with no cached size
 * and no open stream.
 */
package com.pspdfkit.document.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.utils.PdfLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads (and saves) data through the app's {@link ContentResolver}: content, file and
 * android.resource Uris.
 */
public class ContentResolverDataProvider implements WritableDataProvider {

    private static final String LOG_TAG = "PSPDFKit.ContentResolverDataProvider";

    @NonNull private final Uri uri;
    /** Queried on first use; cleared when the data is rewritten. */
    @Nullable private Long size;
    @Nullable private OutputStream writeStream;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    private ContentResolver getContentResolver() {
        final Context context = ApplicationContextProvider.INSTANCE.getApplicationContext();
        return context.getContentResolver();
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        // A fresh stream per call means reading at offset N first skips N bytes; openInputStream
        // may return null, which yields no data.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) return NO_DATA_AVAILABLE;
            long skipped = 0;
            while (skipped < offset) {
                // skip can move fewer bytes than asked, so it loops until the offset is reached;
                // no progress means the offset lies past the end.
                final long n = in.skip(offset - skipped);
                if (n <= 0) return NO_DATA_AVAILABLE;
                skipped += n;
            }
            // size is cast to int, so it must fit an int; the full buffer is allocated even when
            // fewer bytes remain.
            final byte[] buffer = new byte[(int) size];
            int read = 0;
            // read may fill only part of the buffer per call, so it loops until full or until it
            // returns -1 at end of stream.
            while (read < size) {
                final int n = in.read(buffer, read, (int) size - read);
                if (n < 0) break;
                read += n;
            }
            if (read == size) return buffer;
            // A short stream gives a trimmed copy: size 100 with 40 bytes left returns a 40-byte
            // array.
            final byte[] result = new byte[read];
            System.arraycopy(buffer, 0, result, 0, read);
            return result;
        } catch (IOException | SecurityException e) {
            PdfLog.e(LOG_TAG, e, "Can't read %s", uri);
            return NO_DATA_AVAILABLE;
        }
    }

    @Override
    public long getSize() {
        // The first result is cached even when it is FILE_SIZE_UNKNOWN, so the query is not
        // repeated until startWrite resets size.
        if (size == null) {
            size = querySize();
        }
        return size;
    }

    private long querySize() {
        try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r")) {
            // A null descriptor or UNKNOWN_LENGTH falls through to FILE_SIZE_UNKNOWN.
            if (fd != null && fd.getLength() != AssetFileDescriptor.UNKNOWN_LENGTH) return fd.getLength();
        } catch (IOException | SecurityException e) {
            PdfLog.w(LOG_TAG, e, "Can't open %s", uri);
        }
        return FILE_SIZE_UNKNOWN;
    }

    @NonNull
    @Override
    public String getUid() {
        return uri.toString();
    }

    @Nullable
    @Override
    public String getTitle() {
        // Only content Uris are asked for a display name; other schemes, or an empty or null
        // result, fall back to the last path segment, which may be null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
            } catch (RuntimeException e) {
                PdfLog.w(LOG_TAG, e, "Can't query the name of %s", uri);
            }
        }
        return uri.getLastPathSegment();
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean supportsAppending() {
        return true;
    }

    @Override
    public boolean startWrite(@NonNull WriteMode writeMode) {
        try {
            // "wa" appends for incremental saving; "wt" truncates, so a rewrite leaves no old
            // bytes past the new end.
            writeStream = getContentResolver().openOutputStream(uri, writeMode == WriteMode.APPEND_TO_FILE ? "wa" : "wt");
            // The cached size is dropped even when opening fails, since the data is about to
            // change.
            size = null;
            return writeStream != null;
        } catch (IOException | SecurityException e) {
            PdfLog.e(LOG_TAG, e, "Can't write %s", uri);
            return false;
        }
    }

    @Override
    public boolean write(@NonNull byte[] data) {
        // Without a successful startWrite, write and finishWrite both return false.
        if (writeStream == null) return false;
        try {
            writeStream.write(data);
            return true;
        } catch (IOException e) {
            PdfLog.e(LOG_TAG, e, "Can't write %s", uri);
            return false;
        }
    }

    @Override
    public boolean finishWrite() {
        if (writeStream == null) return false;
        try {
            writeStream.close();
            return true;
        } catch (IOException e) {
            PdfLog.e(LOG_TAG, e, "Can't write %s", uri);
            return false;
        } finally {
            // Cleared in finally, so a failed close still ends the save and the next write needs a
            // new startWrite.
            writeStream = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<ContentResolverDataProvider> CREATOR = new Creator<ContentResolverDataProvider>() {
        @Override
        public ContentResolverDataProvider createFromParcel(Parcel in) {
            return new ContentResolverDataProvider(in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ContentResolverDataProvider[] newArray(int size) {
            return new ContentResolverDataProvider[size];
        }
    };
}
