/*
 * Renders one row of a lazy signature list: it looks up the signature at the given index, draws it
 * with its checked state and puts a divider under it. The class is itself a composable function of
 * (LazyItemScope, Int), so an instance can be passed directly as item content. Long click is wired
 * to ToggleSignatureAction and click to PickSignatureAction, and both get the shared checkedItems
 * list and the event callback.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource

import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.signatures.Signature

/**
 * The responsibility of this class is to render list item composable for the given [LazyItemScope].
 * It holds the list of checked items of a given LazyColumn.
 */
internal class SignatureListItemContent(
    private val items: List<Signature>,
    private val checkedItems: SnapshotStateList<Signature>,
    private val onSignatureEvent: (SignatureEvent) -> Unit,
) : @Composable
(LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, itemIndex: Int) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        val item = items[itemIndex]
        // Reading checkedItems during composition makes the row recompose when that snapshot list
        // changes.
        SignatureListItem(
            signature = item,
            onSignatureLongClick = ToggleSignatureAction(checkedItems, item, onSignatureEvent),
            onSignatureClick = PickSignatureAction(checkedItems, item, onSignatureEvent),
            isChecked = checkedItems.contains(item),
            modifier = Modifier
                .fillMaxWidth()
                .height(height = dimensionResource(id = R.dimen.pspdf__signature_list_item_height))
                .testTag(tag = "PSPDF_SIGNATURE_ITEM_$itemIndex"),
        )
        // A divider is drawn after every row, including the last one.
        Divider()
    }
}
