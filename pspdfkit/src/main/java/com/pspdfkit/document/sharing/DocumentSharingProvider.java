package com.pspdfkit.document.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files that the app shares with other apps (document copies, embedded files, camera
 * images). The files live in a folder of the app's cache; each is addressed by
 * {@code content://<package>.pdf.share/<file name>}. The provider must be declared in the app
 * manifest with that authority, exported false and grantUriPermissions true.
 */
public class DocumentSharingProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".pdf.share";
    private static final String SHARED_FILES_DIRECTORY = "pspdf-shared";

    @NonNull
    static String getAuthority(@NonNull Context context) {
        return context.getPackageName() + AUTHORITY_SUFFIX;
    }

    /** The folder the shared files are kept in. */
    @NonNull
    public static File getSharedFileDirectory(@NonNull Context context) {
        final File directory = new File(context.getCacheDir(), SHARED_FILES_DIRECTORY);
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        return directory;
    }

    /**
     * Throws when the provider is not declared in the manifest; {@code reason} names the feature
     * that needs it.
     */
    public static void checkProviderConfiguration(@NonNull Context context, @NonNull String reason) {
        if (context.getPackageManager().resolveContentProvider(getAuthority(context), 0) == null) {
            throw new IllegalStateException("The document sharing provider (authority " + getAuthority(context)
                + ") must be declared in the app manifest for " + reason + ".");
        }
    }

    /** The content Uri of a file in {@link #getSharedFileDirectory(Context)}. */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        return new Uri.Builder().scheme("content").authority(getAuthority(context)).appendPath(file.getName()).build();
    }

    /** Creates an empty shared file named {@code prefix}, a unique number and {@code suffix}; null on failure. */
    @Nullable
    public static Uri createTemporaryFile(@NonNull Context context, @NonNull String prefix, @NonNull String suffix) {
        try {
            return getUriForFile(context, File.createTempFile(prefix, suffix, getSharedFileDirectory(context)));
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a shared file given by its content Uri; returns whether it was deleted. */
    public static boolean deleteFile(@NonNull Context context, @NonNull Uri uri) {
        final File file = fileForUri(context, uri);
        return file != null && file.delete();
    }

    @Nullable
    private static File fileForUri(@NonNull Context context, @NonNull Uri uri) {
        final String name = uri.getLastPathSegment();
        if (name == null || !getAuthority(context).equals(uri.getAuthority())) return null;
        final File file = new File(getSharedFileDirectory(context), name);
        // Only files directly in the shared folder are served.
        return getSharedFileDirectory(context).equals(file.getParentFile()) ? file : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final File file = getContext() == null ? null : fileForUri(getContext(), uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final File file = getContext() == null ? null : fileForUri(getContext(), uri);
        if (file == null) return null;
        final String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        final MatrixCursor cursor = new MatrixCursor(columns, 1);
        final Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(columns[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        final String name = uri.getLastPathSegment();
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        final String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Shared files are read-only.");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return getContext() != null && deleteFile(getContext(), uri) ? 1 : 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared files are read-only.");
    }
}
