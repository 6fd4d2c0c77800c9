package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import com.pspdfkit.signatures.Signature

/**
 * Possible component events available to set based on user interactions.
 */
internal sealed interface SignatureEvent {
    /**
     * Sent when a single signature is chosen for use.
     */
    data class OnSignaturePicked(val signature: Signature) : SignatureEvent
    /**
     * Carries the full checked list after a change, not only the difference.
     */
    data class OnCheckedItemsChanged(val signatures: List<Signature>) : SignatureEvent
    data object OnCheckedItemsCleared : SignatureEvent
}
