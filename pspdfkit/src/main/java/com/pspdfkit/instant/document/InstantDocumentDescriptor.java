/*
 * Exposes the server URL, document id and layer name of an Instant document by delegating each
 * getter to the wrapped internal descriptor, which getInternal returns as is.
 */
package com.pspdfkit.instant.document;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.client.InternalInstantDocumentDescriptor;

/**
 * Names a document on an Instant server: its server, id and layer.
 */
public final class InstantDocumentDescriptor {

    /**
     * The only state: the getters keep no copies, so they always report what the internal
     * descriptor returns.
     */
    @NonNull private final InternalInstantDocumentDescriptor internal;

    public InstantDocumentDescriptor(@NonNull InternalInstantDocumentDescriptor internal) {
        this.internal = internal;
    }

    @NonNull
    public String getServerUrl() {
        return internal.getServerUrl();
    }

    @NonNull
    public String getDocumentId() {
        return internal.getDocumentId();
    }

    @NonNull
    public String getLayerName() {
        return internal.getLayerName();
    }

    @NonNull
    public InternalInstantDocumentDescriptor getInternal() {
        return internal;
    }
}
