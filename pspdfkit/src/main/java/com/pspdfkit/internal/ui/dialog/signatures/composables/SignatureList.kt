package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.rememberMutableStateListOf
import com.pspdfkit.signatures.Signature

/**
 * Wrapper for [LazyColumn], that shows all signatures and manages signature toggle state.
 * If there are no signatures to display, an empty list message will be shown instead.
 *
 * @param signatures Signatures to display in the list.
 * @param onSignatureEvent Invoked when there is a user interaction within the signature list.
 * @param shouldClearCheckedItems Should checked items be cleared.
 * @param modifier Modifier to be applied to the list.
 */
@Composable
internal fun SignatureList(
    signatures: List<Signature>,
    onSignatureEvent: (SignatureEvent) -> Unit,
    shouldClearCheckedItems: Boolean,
    modifier: Modifier,
) {
    // Membership uses Signature equality, so two equal signatures in the list check and uncheck
    // together.
    val checkedItems: SnapshotStateList<Signature> = rememberMutableStateListOf()

    // Keyed on the flag, so this runs only when it changes; a parent must reset it to false before
    // a second clear can fire.
    LaunchedEffect(key1 = shouldClearCheckedItems) {
        if (shouldClearCheckedItems) {
            checkedItems.clear()
            // Listeners learn the clear was done and can reset the flag.
            onSignatureEvent(SignatureEvent.OnCheckedItemsCleared)
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (signatures.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                itemsIndexed(
                    items = signatures,
                    itemContent = { index, signature ->
                        SignatureListItem(
                            signature = signature,
                            isChecked = checkedItems.contains(signature),
                            // While items are checked, a click toggles this one; otherwise it picks the signature.
                            onSignatureClick = {
                                if (checkedItems.contains(signature)) {
                                    checkedItems.remove(signature)
                                } else if (checkedItems.isNotEmpty()) {
                                    // Adding only while the list is non-empty keeps selection mode
                                    // started solely by a long click.
                                    checkedItems.add(signature)
                                } else {
                                    onSignatureEvent(SignatureEvent.OnSignaturePicked(signature))
                                }
                                onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                            },
                            // A long click only starts the selection when nothing is checked yet.
                            onSignatureLongClick = {
                                if (checkedItems.isEmpty()) {
                                    // The first checked item switches clicks from picking to
                                    // toggling.
                                    checkedItems.add(signature)
                                    onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                                }
                            },
                        )
                    }
                )
            }
        }
        // Drawn outside the signatures check so the animation can run both when the list empties
        // and when it fills again.
        AnimatedVisibility(visible = signatures.isEmpty(), modifier = Modifier.align(Alignment.Center)) {
            EmptyListState()
        }
    }
}
