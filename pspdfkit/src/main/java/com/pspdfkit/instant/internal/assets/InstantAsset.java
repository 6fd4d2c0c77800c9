/*
 * Immutable value holding an Instant asset's identifier, file path, MIME type and load state, all
 * set once by the package-private constructor, so only code in this package can create instances.
 */
package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

/**
 * Data object that contains information about an Instant asset.
 */
public class InstantAsset {

    @NonNull
    private final String assetIdentifier;
    @NonNull
    private final String filePath;
    @NonNull
    private final String mimeType;
    @NonNull
    private final AssetLoadState loadState;

    /**
     * Arguments are stored as given without checks, so the NonNull contract rests on callers in
     * this package.
     */
    InstantAsset(@NonNull String identifier, @NonNull String filePath, @NonNull String mimeType, @NonNull AssetLoadState loadState) {
        this.assetIdentifier = identifier;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.loadState = loadState;
    }

    @NonNull
    public String getIdentifier() {
        return assetIdentifier;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @NonNull
    public String getMimeType() {
        return mimeType;
    }

    @NonNull
    public AssetLoadState getLoadState() {
        return loadState;
    }
}
