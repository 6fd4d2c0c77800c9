package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.signatures.Signature

/** Long click on a list item: checks or unchecks it and reports the checked items. */
internal class ToggleSignatureAction(
    private val checkedItems: SnapshotStateList<Signature>,
    private val item: Signature,
    private val onSignatureEvent: (SignatureEvent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (!checkedItems.remove(item)) {
            checkedItems.add(item)
        }
        onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems.toList()))
    }
}
