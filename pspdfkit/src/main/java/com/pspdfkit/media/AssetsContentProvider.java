/*
 * A content provider whose only working operation is opening app assets. getAuthority builds the
 * content Uri prefix from the package name, and openAssetFile maps the path of each requested Uri
 * to an asset name. Every other operation returns null or 0, so nothing can be listed, typed,
 * inserted, deleted or updated.
 */
package com.pspdfkit.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets (read-only) to media players, under {@link #getAuthority(Context)}.
 */
public class AssetsContentProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".media.assets";

    /** The base Uri of this provider for the given app. */
    @NonNull
    public static Uri getAuthority(@NonNull Context context) {
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because assets are opened per request.
        return true;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final String path = uri.getPath();
        // A Uri without a path, or a provider not yet attached to a context, is reported as a
        // missing file, the only checked exception this method may throw.
        if (path == null || getContext() == null) throw new FileNotFoundException(uri.toString());
        try {
            // Uri paths start with a slash but asset names are relative to the assets root;
            // /videos/intro.mp4 becomes videos/intro.mp4.
            return getContext().getAssets().openFd(path.startsWith("/") ? path.substring(1) : path);
        } catch (IOException e) {
            // Any asset manager failure is rethrown as FileNotFoundException, with the Uri at the
            // start of its message.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Assets are never exposed as rows, so callers get no cursor.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
