// Stand-in for the native PDF core: a synced asset (such as the image of a stamp), kept as a file.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

public final class NativeAsset {
    @NonNull final String mIdentifier;
    @NonNull final String mFilePath;
    @NonNull final String mMimeType;
    @NonNull final NativeAssetLoadState mLoadState;

    public NativeAsset(@NonNull String identifier, @NonNull String filePath, @NonNull String mimeType,
            @NonNull NativeAssetLoadState loadState) {
        this.mIdentifier = identifier;
        this.mFilePath = filePath;
        this.mMimeType = mimeType;
        this.mLoadState = loadState;
    }

    @NonNull
    public String getIdentifier() {
        return mIdentifier;
    }

    @NonNull
    public String getFilePath() {
        return mFilePath;
    }

    @NonNull
    public String getMimeType() {
        return mMimeType;
    }

    @NonNull
    public NativeAssetLoadState getLoadState() {
        return mLoadState;
    }
}
