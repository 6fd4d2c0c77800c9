/*
 * Creates, looks up and attaches assets on the server document layer and tracks who waits for each
 * remote load. The constructor makes this provider the asset sync delegate of the document
 * delegate, so the layer's asset callbacks arrive here. loadAsset files a listener under its asset
 * identifier. A start callback notifies that list and keeps it, while a finish or failure callback
 * removes the list and notifies it, so each registration hears one outcome.
 */
package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.client.InternalInstantDocumentDescriptor;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeAsset;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.internal.jni.NativeAnnotation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The assets of an Instant document: creates them from local data, links them to annotations and
 * loads remote ones, telling the listeners waiting for each.
 */
public class InstantAssetProvider implements AssetSyncDelegate {

    /** Told about the load of one asset. */
    public interface AssetLoadListener {
        void onAssetLoadStarted(@NonNull String assetIdentifier);

        void onAssetLoaded(@NonNull InstantAsset asset);

        void onAssetLoadFailed(@NonNull String assetIdentifier, @NonNull InstantException exception);
    }

    @NonNull private final NativeServerDocumentLayer layer;

    /**
     * Guarded by synchronizing on the map itself; the lists are CopyOnWriteArrayList so callbacks
     * can iterate them after the lock is released.
     */
    @NonNull private final HashMap<String, List<AssetLoadListener>> loadListeners = new HashMap<>();

    public InstantAssetProvider(@NonNull InternalInstantDocumentDescriptor documentDescriptor) {
        this.layer = documentDescriptor.getNativeServerDocumentLayer();
        // Setting the delegate replaces any provider registered before for the same document.
        documentDescriptor.getDocumentDelegate().setAssetSyncDelegate(this);
    }

    /** Keeps the data as a new asset, uploaded with the next sync. */
    @NonNull
    public InstantAsset createAsset(@NonNull byte[] data, @NonNull String mimeType) throws IOException {
        return toInstantAsset(layer.createAsset(data, mimeType));
    }

    @Nullable
    public InstantAsset getAsset(@NonNull String assetIdentifier) {
        final NativeAsset asset = layer.getAsset(assetIdentifier);
        // Null when the layer knows no asset with that identifier.
        return asset == null ? null : toInstantAsset(asset);
    }

    public void attachAssetToAnnotation(@NonNull NativeAnnotation annotation, @NonNull String assetIdentifier) {
        layer.setAnnotationAsset(annotation, assetIdentifier);
    }

    @Nullable
    public String getAssetIdentifier(@NonNull NativeAnnotation annotation) {
        return layer.getAnnotationAsset(annotation);
    }

    /** Loads the asset; the listener hears of it once (a loaded asset is reported at once). */
    public void loadAsset(@NonNull String assetIdentifier, @NonNull AssetLoadListener listener) {
        synchronized (loadListeners) {
            // Listeners waiting on the same identifier share one list, so one finish callback
            // notifies them all. The listener is filed before the layer is asked, so a callback
            // arriving during that request still finds it.
            List<AssetLoadListener> listeners = loadListeners.get(assetIdentifier);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                loadListeners.put(assetIdentifier, listeners);
            }
            listeners.add(listener);
        }
        // The layer is asked on each call, even while a load of the same identifier is pending.
        layer.loadAsset(assetIdentifier);
    }

    @Override
    public void didBeginLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier, @NonNull NativeProgressReporter progressReporter) {
        // Not removed: the same listeners still await the finish or failure callback.
        for (AssetLoadListener listener : listeners(assetIdentifier, false)) {
            listener.onAssetLoadStarted(assetIdentifier);
        }
    }

    @Override
    public void didFinishLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull NativeAsset asset) {
        final InstantAsset instantAsset = toInstantAsset(asset);
        for (AssetLoadListener listener : listeners(asset.getIdentifier(), true)) {
            listener.onAssetLoaded(instantAsset);
        }
    }

    @Override
    public void didFailLoadingAsset(@NonNull NativeServerDocumentLayer layer, @NonNull String assetIdentifier, @NonNull NativeInstantError error) {
        final InstantException exception = NativeConverters.convertNativeInstantErrorToInstantException(error);
        for (AssetLoadListener listener : listeners(assetIdentifier, true)) {
            listener.onAssetLoadFailed(assetIdentifier, exception);
        }
    }

    @NonNull
    private List<AssetLoadListener> listeners(@NonNull String assetIdentifier, boolean remove) {
        synchronized (loadListeners) {
            // A missing entry yields an empty list, so callbacks for identifiers nobody requested
            // notify no one. A listener added after the remove starts a fresh entry and waits for
            // a later callback.
            final List<AssetLoadListener> listeners = remove ? loadListeners.remove(assetIdentifier) : loadListeners.get(assetIdentifier);
            return listeners == null ? new CopyOnWriteArrayList<>() : listeners;
        }
    }

    @NonNull
    private static InstantAsset toInstantAsset(@NonNull NativeAsset asset) {
        // The native load state is mapped by constant name, so valueOf throws
        // IllegalArgumentException if the public enum lacks a name the native one has.
        return new InstantAsset(asset.getIdentifier(), asset.getFilePath(), asset.getMimeType(),
                AssetLoadState.valueOf(asset.getLoadState().name()));
    }
}
