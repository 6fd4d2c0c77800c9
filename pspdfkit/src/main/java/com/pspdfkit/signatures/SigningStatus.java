package com.pspdfkit.signatures;

/**
 * Outcome of signing a document. Listed in the order of the native signer statuses.
 */
public enum SigningStatus {
    SIGNED, FAILED
}
