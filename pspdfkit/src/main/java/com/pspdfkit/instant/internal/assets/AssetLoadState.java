package com.pspdfkit.instant.internal.assets;

/**
 * Represents the load state of an Instant asset.
 */
public enum AssetLoadState {
    /**
     * Each state says where the asset's data lives: only on the device, being uploaded, only on
     * the server, being downloaded, or present locally once loaded.
     */
    LOCAL_ONLY,
    UPLOADING,
    REMOTE_ONLY,
    DOWNLOADING,
    LOADED
}
