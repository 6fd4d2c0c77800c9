/*
 * Pairs a server URL with its native server document layer and the single delegate created for it;
 * document ID and layer name are read from the layer on each call.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

/**
 * The server document layer of an Instant document, and the delegate its callbacks go to.
 */
public final class InternalInstantDocumentDescriptor {

    @NonNull private final String serverUrl;

    @NonNull private final NativeServerDocumentLayer nativeServerDocumentLayer;

    @NonNull private final InstantDocumentDelegate documentDelegate;

    public InternalInstantDocumentDescriptor(@NonNull String serverUrl, @NonNull NativeServerDocumentLayer nativeServerDocumentLayer) {
        this.serverUrl = serverUrl;
        this.nativeServerDocumentLayer = nativeServerDocumentLayer;
        this.documentDelegate = new InstantDocumentDelegate();
        // Registering in the constructor means the layer's callbacks reach this delegate from the
        // moment the descriptor exists.
        nativeServerDocumentLayer.setDelegate(documentDelegate);
    }

    @NonNull
    public String getServerUrl() {
        return serverUrl;
    }

    @NonNull
    public String getDocumentId() {
        return nativeServerDocumentLayer.getDocumentId();
    }

    @NonNull
    public String getLayerName() {
        return nativeServerDocumentLayer.getLayerName();
    }

    @NonNull
    public NativeServerDocumentLayer getNativeServerDocumentLayer() {
        return nativeServerDocumentLayer;
    }

    @NonNull
    public InstantDocumentDelegate getDocumentDelegate() {
        return documentDelegate;
    }
}
