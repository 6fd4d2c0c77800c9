package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeAsset;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

/**
 * A delegate that gets notified about asset sync process.
 */
public interface AssetSyncDelegate {

    /**
     * Called when the asset with given identifier has begun loading.
     *
     * @param layer            The document layer which holds the asset.
     * @param assetIdentifier  The identifier of the asset.
     * @param progressReporter A reporter to send asset load progress to.
     */
    void didBeginLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier, @NonNull NativeProgressReporter progressReporter);

    /**
     * Called when the asset was successfully loaded.
     *
     * @param layer The document layer which holds the asset.
     * @param asset The instance of the loaded asset.
     */
    void didFinishLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull NativeAsset asset);

    /**
     * Called when an error occurs during the asset load.
     *
     * @param layer           The document layer which holds the asset.
     * @param assetIdentifier The identifier of the asset.
     * @param error           The error that occurred.
     */
    void didFailLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier, @NonNull NativeInstantError error);

}
