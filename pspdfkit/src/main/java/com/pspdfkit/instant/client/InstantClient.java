/*
 * Opens documents from an Instant server. A client keeps the canonical server URL and an "instant"
 * folder under the app's files directory; opening parses the token, creates a native server
 * document layer for its document and layer, checks the token with that layer, then opens the
 * document over it. The async variant runs the same steps on a background scheduler.
 */
package com.pspdfkit.instant.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.client.InstantClientHelper;
import com.pspdfkit.instant.internal.client.InstantJwt;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.document.InternalInstantPdfDocument;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;

/**
 * Opens the documents of an Instant server; each token names the document and layer to open.
 */
public final class InstantClient {

    @NonNull private final String serverUrl;

    @NonNull private final File dataDirectory;

    private InstantClient(@NonNull String serverUrl, @NonNull File dataDirectory) {
        this.serverUrl = serverUrl;
        this.dataDirectory = dataDirectory;
    }

    @NonNull
    public static InstantClient create(@NonNull Context context, @NonNull String serverUrl) {
        // The URL is made canonical once here, so every layer this client creates gets the same
        // form of it.
        return new InstantClient(InstantClientHelper.getCanonicalInstantServerUrl(serverUrl), new File(context.getFilesDir(), "instant"));
    }

    @NonNull
    public String getServerUrl() {
        return serverUrl;
    }

    /** Downloads and opens the document the token names; fails when the server refuses the token. */
    @NonNull
    public InstantPdfDocument openDocument(@NonNull String jwt) {
        final InstantJwt instantJwt = InstantJwt.parse(jwt);
        final NativeServerDocumentLayer layer = NativeServerDocumentLayer.create(serverUrl, dataDirectory.getPath(),
                instantJwt.getDocumentId(), instantJwt.getLayerName(), instantJwt.getNativeJwt());
        // A refused token becomes an InstantException before any document is opened.
        final NativeInstantError error = layer.checkAuthentication();
        if (error != null) {
            throw NativeConverters.convertNativeInstantErrorToInstantException(error);
        }
        // An I/O failure while opening becomes an InstantException with code READ_FAILED, keeping
        // the IOException's message as the underlying error.
        try {
            return InternalInstantPdfDocument.open(serverUrl, layer);
        } catch (IOException e) {
            throw new InstantException(InstantErrorCode.READ_FAILED, "The document could not be opened.", e.getMessage());
        }
    }

    @NonNull
    public Single<InstantPdfDocument> openDocumentAsync(@NonNull String jwt) {
        // fromCallable defers the work until subscription, and each subscription runs openDocument
        // again.
        return Single.fromCallable(() -> openDocument(jwt)).subscribeOn(Modules.getThreading().getBackgroundScheduler(PriorityScheduler.PRIORITY_NORMAL));
    }
}
