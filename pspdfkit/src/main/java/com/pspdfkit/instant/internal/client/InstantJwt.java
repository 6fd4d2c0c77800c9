/*
 * Splits a compact JWT, decodes its payload and keeps the raw token with its document_id and layer
 * claims. The three-argument parse also checks those claims against an expected document and
 * layer.
 */
package com.pspdfkit.instant.internal.client;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeInstantJWT;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An Instant JWT and the document and layer its claims name. The signature is the server's to
 * check.
 */
public final class InstantJwt {

    @NonNull private final String rawValue;

    @NonNull private final String documentId;

    @NonNull private final String layerName;

    private InstantJwt(@NonNull String rawValue, @NonNull String documentId, @NonNull String layerName) {
        this.rawValue = rawValue;
        this.documentId = documentId;
        this.layerName = layerName;
    }

    /** Reads the token's claims; fails when it is no JWT or names no document. */
    @NonNull
    public static InstantJwt parse(@NonNull String jwt) {
        // String.split drops trailing empty parts, so "a.b." gives two parts and is rejected
        // below, while "a.b.c" gives three.
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new InstantException(InstantErrorCode.INVALID_JWT, "The token is no JWT.");
        }
        try {
            // The payload is the middle part, decoded as URL-safe Base64 without padding. Bad
            // Base64 raises IllegalArgumentException and a payload that is not a JSON object
            // raises JSONException, and both are caught below.
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            String documentId = claims.optString("document_id", "");
            if (documentId.isEmpty()) {
                throw new InstantException(InstantErrorCode.INVALID_JWT, "The token names no document.");
            }
            // A missing layer claim becomes the empty string.
            return new InstantJwt(jwt, documentId, claims.optString("layer", ""));
        } catch (JSONException | IllegalArgumentException e) {
            throw new InstantException(InstantErrorCode.INVALID_JWT, "The token's claims can't be read.", e.getMessage());
        }
    }

    /** Reads the token's claims; fails unless they name the document and layer. */
    @NonNull
    public static InstantJwt parse(@NonNull String jwt, @NonNull String documentId, @Nullable String layerName) {
        InstantJwt instantJwt = parse(jwt);
        // A null expected layer is compared as the empty string. Example: claims
        // {"document_id":"d"} pass for ("d", null) and ("d", "") but fail for ("d", "x").
        if (!instantJwt.documentId.equals(documentId) || !instantJwt.layerName.equals(layerName == null ? "" : layerName)) {
            throw new InstantException(InstantErrorCode.INVALID_JWT, "The token is for another document or layer.");
        }
        return instantJwt;
    }

    @NonNull
    public String getRawValue() {
        return rawValue;
    }

    @NonNull
    public String getDocumentId() {
        return documentId;
    }

    @NonNull
    public String getLayerName() {
        return layerName;
    }

    @NonNull
    public NativeInstantJWT getNativeJwt() {
        // A new native object is made on each call.
        return new NativeInstantJWT(rawValue);
    }
}
