package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.signatures.Signature

/**
 * Click on a list item: while items are checked it toggles the item, otherwise it picks the
 * signature.
 */
internal class PickSignatureAction(
    private val checkedItems: SnapshotStateList<Signature>,
    private val item: Signature,
    private val onSignatureEvent: (SignatureEvent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        when {
            checkedItems.contains(item) -> checkedItems.remove(item)
            checkedItems.isNotEmpty() -> checkedItems.add(item)
            else -> {
                onSignatureEvent(SignatureEvent.OnSignaturePicked(item))
                return
            }
        }
        onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems.toList()))
    }
}
