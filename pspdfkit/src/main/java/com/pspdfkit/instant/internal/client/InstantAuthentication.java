package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeInstantJWT;
import com.pspdfkit.instant.listeners.InstantDocumentListener;
import com.pspdfkit.instant.listeners.SimpleInstantDocumentListener;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Swaps the authentication token of an Instant document layer.
 */
public class InstantAuthentication {

    @NonNull
    private final InternalInstantDocumentDescriptor documentDescriptor;

    public InstantAuthentication(@NonNull InternalInstantDocumentDescriptor documentDescriptor) {
        this.documentDescriptor = documentDescriptor;
    }

    /**
     * Re-authenticates with the new instant JWT.
     *
     * @param jwt The new instant JWT
     * @return The Completable instance. Will error out if the jwt is invalid or authentication fails.
     */
    public Completable reAuthenticateWithJWT(@NonNull String jwt) {
        // Parsing checks that the token matches this document's ID and layer name; a mismatch
        // surfaces as an error Completable, not a thrown exception.
        Preconditions.requireArgumentNotNull(jwt, "JWT");
        try {
            InstantJwt instantJwt = InstantJwt.parse(jwt, documentDescriptor.getDocumentId(), documentDescriptor.getLayerName());
            NativeInstantJWT currentJWT = documentDescriptor.getNativeServerDocumentLayer().getJWT();
            // Re-sending the same raw token completes at once without contacting the server.
            if (currentJWT != null && jwt.equals(currentJWT.rawValue())) {
                return Completable.complete();
            } else {
                return Completable.create(emitter -> {
                    // The listener is registered before the update call so a fast callback cannot
                    // be missed.
                    InstantDocumentListener authenticationListener = getAuthenticationListener(jwt, emitter);
                    documentDescriptor.getDocumentDelegate().addInstantDocumentListener(
                            authenticationListener);
                    // The token update is asynchronous; the listener completes or fails the emitter.
                    documentDescriptor.getNativeServerDocumentLayer().updateAuthenticationToken(
                            instantJwt.getNativeJwt());
                });
            }
        } catch (InstantException e) {
            return Completable.error(e);
        }
    }

    @NonNull
    private InstantDocumentListener getAuthenticationListener(@NonNull String jwt, @NonNull CompletableEmitter emitter) {
        return new SimpleInstantDocumentListener() {
            @Override
            public void onAuthenticationFailed(@NonNull InstantPdfDocument document, @NonNull InstantException exception) {
                // The listener removes itself on either outcome, so it never fires for a later
                // authentication.
                finish();
                if (!emitter.isDisposed()) {
                    emitter.onError(exception);
                }
            }

            @Override
            public void onAuthenticationFinished(@NonNull InstantPdfDocument document, @NonNull String newJwt) {
                // Completes only if the finished token equals the requested one; a finish for a
                // different token is ignored and the listener keeps waiting.
                if (!jwt.equals(newJwt)) {
                    return;
                }
                finish();
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }

            private void finish() {
                documentDescriptor.getDocumentDelegate().removeInstantDocumentListener(this);
            }
        };
    }
}
