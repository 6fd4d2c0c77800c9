/*
 * Translates OkHttp responses into the native Instant HTTP type, and native error codes and server
 * document layer states into the public Instant enums and exception. The HTTP path runs through
 * convertHttpResponseToNativeHTTPResponse, which flattens headers with
 * convertHttpHeadersToNativeHeaders. Exception conversion reuses the error-code mapping. All
 * methods are static and share no state. Native values with no public counterpart become UNKNOWN.
 * In the error-code mapping, and for the content-migration document states, an
 * IllegalArgumentException is first handed to Preconditions.throwIfDebug.
 */
package com.pspdfkit.instant.internal.core;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeHTTPResponse;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeInstantErrorCode;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayerState;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Converts between the native Instant types and their public counterparts.
 */
@SuppressWarnings("WeakerAccess")
public class NativeConverters {

    @NonNull
    static HashMap<String, String> convertHttpHeadersToNativeHeaders(@NonNull Headers headers) {
        // Keys are header names lowercased with Locale.US, so names that differ only in case end
        // up under one entry. For example, "Set-Cookie: a" followed by "set-cookie: b" yields the
        // single entry "set-cookie" -> "a, b".
        HashMap<String, String> nativeHeaders = new HashMap<>();
        // Walking by index visits headers in their received order, so merged values keep that
        // order.
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i).toLowerCase(Locale.US);
            String headerValue = headers.value(i);

            // Merge the headers if there are more than one.
            if (nativeHeaders.containsKey(name)) {
                // A repeated name appends its value to the stored one after a comma and space,
                // instead of overwriting it.
                headerValue = nativeHeaders.get(name) + ", " + headerValue;
            }
            nativeHeaders.put(name, headerValue);
        }
        return nativeHeaders;
    }

    @NonNull
    static NativeHTTPResponse convertHttpResponseToNativeHTTPResponse(
            @NonNull Response httpResponse,
            @Nullable byte[] body) {
        // The body is taken from the caller rather than read from httpResponse here, and it may be
        // null. The native response carries only the status code, the flattened lowercase headers
        // and that body.
        return new NativeHTTPResponse(
                httpResponse.code(),
                convertHttpHeadersToNativeHeaders(httpResponse.headers()),
                body);
    }

    @SuppressLint("Assert")
    public static InstantErrorCode convertNativeErrorCodeToInstantErrorCode(
            @Nullable NativeInstantErrorCode nativeInstantErrorCode) {
        // A null code maps straight to UNKNOWN, without the debug check that the default branch
        // performs.
        if (nativeInstantErrorCode == null) {
            return InstantErrorCode.UNKNOWN;
        }

        // Most constants map to the public constant of the same name. An added native constant
        // without a case here falls to the default branch.
        switch (nativeInstantErrorCode) {
            case UNKNOWN:
                return InstantErrorCode.UNKNOWN;
            case USER_CANCELLED:
                return InstantErrorCode.USER_CANCELLED;
            case AUTHENTICATION_FAILED:
                return InstantErrorCode.AUTHENTICATION_FAILED;
            case ALREADY_AUTHENTICATING:
                return InstantErrorCode.ALREADY_AUTHENTICATING;
            case ALREADY_SYNCING:
                return InstantErrorCode.ALREADY_SYNCING;
            case REQUEST_FAILED:
                return InstantErrorCode.REQUEST_FAILED;
            case OLD_CLIENT:
                return InstantErrorCode.OLD_CLIENT;
            case OLD_SERVER:
                return InstantErrorCode.OLD_SERVER;
            case INVALID_REQUEST:
                return InstantErrorCode.INVALID_REQUEST;
            case PAYLOAD_SIZE_LIMIT_EXCEEDED:
                return InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED;
            case INVALID_SERVER_DATA:
                return InstantErrorCode.INVALID_SERVER_DATA;
            case WRITE_FAILED:
                return InstantErrorCode.WRITE_FAILED;
            case READ_FAILED:
                return InstantErrorCode.READ_FAILED;
            case DATABASE_ERROR:
                return InstantErrorCode.DATABASE_ERROR;
            // Both content-migration codes share one branch. They reach Preconditions.throwIfDebug
            // and otherwise return UNKNOWN.
            case DATABASE_NEEDS_CONTENT_MIGRATION:
            case DATABASE_IS_PERFORMING_CONTENT_MIGRATION:
                Preconditions.throwIfDebug(new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantErrorCode.UNKNOWN; // If in release, at least don't throw but don't expect good-looking results.
            case SERVER_UUID_PENDING:
                return InstantErrorCode.SERVER_UUID_PENDING;
            case INVALID_JWT:
                return InstantErrorCode.INVALID_JWT;
            case USER_MISMATCH:
                return InstantErrorCode.USER_MISMATCH;
            case ATTACHMENT_NOT_LOADED:
                return InstantErrorCode.ATTACHMENT_NOT_LOADED;
            case NO_SUCH_ATTACHMENT:
                return InstantErrorCode.NO_SUCH_ATTACHMENT;
            case ATTACHMENT_TRANSFER_IN_PROGRESS:
                return InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS;
            case ATTACHMENT_ALREADY_TRANSFERRED:
                return InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED;
            case NO_SUCH_ATTACHMENT_TRANSFER:
                return InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER;
            case UNMANAGED_ANNOTATION:
                return InstantErrorCode.UNMANAGED_ANNOTATION;
            case INVALID_CUSTOM_DATA:
                return InstantErrorCode.INVALID_CUSTOM_DATA;
            case INVALID_JSON_STRUCTURE:
                return InstantErrorCode.INVALID_JSON_STRUCTURE;
            // Any native code without an explicit case lands here and is reported through
            // Preconditions.throwIfDebug before falling back to UNKNOWN.
            default:
                Preconditions.throwIfDebug(new IllegalArgumentException("Not implemented conversion for NativeInstantErrorCode: " + nativeInstantErrorCode));
                return InstantErrorCode.UNKNOWN; // If in release, at least don't throw but don't expect good-looking results.
        }
    }

    @NonNull
    public static InstantDocumentState convertNativeServerDocumentStateToInstantDocumentState(
            @NonNull NativeServerDocumentLayerState documentState) {
        // documentState must not be null, because switching on a null enum throws a
        // NullPointerException.
        switch (documentState) {
            case NEEDS_RESET_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.NEEDS_RESET_FOR_DATABASE_MIGRATION;
            case RESETTING_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.RESETTING_FOR_DATABASE_MIGRATION;
            case NEEDS_RECORD_CONTENT_MIGRATION:
            // Like the matching error codes, both record-content migration states go to
            // Preconditions.throwIfDebug and otherwise yield UNKNOWN.
            case MIGRATING_RECORD_CONTENT:
                Preconditions.throwIfDebug(new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantDocumentState.UNKNOWN; // If in release, at least don't throw but don't expect good-looking results.
            case CLEAN:
                return InstantDocumentState.CLEAN;
            // From here the names differ: PENDING_CHANGES becomes DIRTY, PUSHING_CHANGES becomes
            // SENDING_CHANGES, and FETCHING_CHANGES becomes RECEIVING_CHANGES.
            case PENDING_CHANGES:
                return InstantDocumentState.DIRTY;
            case PUSHING_CHANGES:
                return InstantDocumentState.SENDING_CHANGES;
            case FETCHING_CHANGES:
                return InstantDocumentState.RECEIVING_CHANGES;
            case INVALID:
                return InstantDocumentState.INVALID;
            // Unlike the error-code conversion, an unmatched state returns UNKNOWN without calling
            // Preconditions.throwIfDebug.
            default:
                return InstantDocumentState.UNKNOWN;
        }
    }

    @NonNull
    public static InstantException convertNativeInstantErrorToInstantException(@NonNull NativeInstantError error) {
        // The code goes through convertNativeErrorCodeToInstantErrorCode, so a null or unmapped
        // code becomes UNKNOWN. The message and underlying error are passed on unchanged.
        return new InstantException(convertNativeErrorCodeToInstantErrorCode(error.getCode()), error.getMessage(), error.getUnderlyingError());
    }
}
