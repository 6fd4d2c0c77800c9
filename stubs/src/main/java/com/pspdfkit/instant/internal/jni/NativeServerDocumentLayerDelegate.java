// Stand-in for the native PDF core: told by a synced document layer about its syncs, authentication
// and asset loads; the SDK implements it.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NativeServerDocumentLayerDelegate {
    public abstract void didBeginSyncCycle(@NonNull NativeServerDocumentLayer layer);

    public abstract void didBeginTransfer(@NonNull NativeServerDocumentLayer layer, @NonNull NativeSyncRequestType newRequest,
            @Nullable NativeProgressReporter oldProgressReporter, @NonNull NativeProgressReporter newProgressReporter);

    public abstract void didBeginReceivingData(@NonNull NativeServerDocumentLayer layer);

    public abstract void wantsToApplyChanges(@NonNull NativeServerDocumentLayer layer, @NonNull NativeServerChangeApplicator changeApplicator);

    public abstract void didFailSyncing(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError error);

    public abstract void didFinishSyncing(@NonNull NativeServerDocumentLayer layer);

    public abstract void didFinishAuthenticating(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantJWT jwt);

    public abstract void didFailAuthenticating(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError error);

    public abstract void didBeginLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier,
            @NonNull NativeProgressReporter progressReporter);

    public abstract void didFinishLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull NativeAsset asset);

    public abstract void didFailLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier,
            @NonNull NativeInstantError error);
}
