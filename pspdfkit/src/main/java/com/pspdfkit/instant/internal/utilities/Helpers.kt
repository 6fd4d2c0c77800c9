/*
 * Decides, for each Instant error code, whether that failure should stop syncing with the server.
 */
package com.pspdfkit.instant.internal.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

/**
 * The when has no else branch, so adding a value to InstantErrorCode breaks compilation here until
 * that value is classified.
 */
fun shouldErrorPreventServerSync(errorCode: InstantErrorCode): Boolean {
    return when (errorCode) {
        // Only a failed request returns false, so it alone does not prevent server sync.
        InstantErrorCode.REQUEST_FAILED -> false

        // Every other code returns true, including UNKNOWN.
        InstantErrorCode.UNKNOWN,
        InstantErrorCode.UNMANAGED_ANNOTATION,
        InstantErrorCode.USER_CANCELLED,
        InstantErrorCode.AUTHENTICATION_FAILED,
        InstantErrorCode.OLD_CLIENT,
        InstantErrorCode.OLD_SERVER,
        InstantErrorCode.SERVER_UUID_PENDING,
        InstantErrorCode.READ_FAILED,
        InstantErrorCode.WRITE_FAILED,
        InstantErrorCode.INVALID_REQUEST,
        InstantErrorCode.INVALID_JWT,
        InstantErrorCode.DATABASE_ERROR,
        InstantErrorCode.INVALID_SERVER_DATA,
        InstantErrorCode.ALREADY_AUTHENTICATING,
        InstantErrorCode.INVALID_CUSTOM_DATA,
        InstantErrorCode.ALREADY_SYNCING,
        InstantErrorCode.USER_MISMATCH,
        InstantErrorCode.INVALID_JSON_STRUCTURE,
        InstantErrorCode.ATTACHMENT_NOT_LOADED,
        InstantErrorCode.NO_SUCH_ATTACHMENT,
        InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
        InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED,
        InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
        InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED -> true
    }
}
