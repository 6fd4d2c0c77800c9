package com.pspdfkit.signatures.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.signatures.Signature;

/**
 * Notified when the user picks (creates or selects) a signature.
 */
public interface OnSignaturePickedListener {

    void onSignaturePicked(@NonNull Signature signature);
}
