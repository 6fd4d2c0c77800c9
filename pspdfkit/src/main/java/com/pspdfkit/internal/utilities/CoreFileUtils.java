package com.pspdfkit.internal.utilities;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

import java.io.File;

/**
 * Sizes of the sources documents are opened from.
 */
public final class CoreFileUtils {

    private CoreFileUtils() {
    }

    /**
     * Size of the document source in bytes, or -1 when it is not known: a file's length, the size
     * a content provider reports, or the data provider's size.
     */
    public static long getFileSize(@NonNull DocumentSource documentSource) {
        final Uri uri = documentSource.getFileUri();
        if (uri == null) {
            return documentSource.getDataProvider() != null ? documentSource.getDataProvider().getSize() : -1;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            final File file = new File(uri.getPath());
            return file.exists() ? file.length() : -1;
        }
        try (Cursor cursor = ApplicationContextProvider.INSTANCE.getApplicationContext().getContentResolver()
            .query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
