/*
 * Draws the save check box with its label for the signature creation tabs; the caller holds the
 * checked state.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.pspdfkit.R

/** Check box choosing whether the created signature is saved; nothing is shown when not visible. */
@Composable
internal fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before anything is emitted leaves no space in the parent row.
    if (!isSaveChipVisible) return
    Row(modifier = modifier.testTag("PSPDF_SAVE_SIGNATURE"), verticalAlignment = Alignment.CenterVertically) {
        // The box shows only the value passed in. A tap just calls back, and the mark changes once
        // the caller updates that value.
        Checkbox(
            checked = isSaveChipSelected,
            onCheckedChange = onSignatureSaveStateChange,
            colors = CheckboxDefaults.colors(checkedColor = colorResource(R.color.pspdf__color_teal)),
        )
        Text(text = stringResource(R.string.pspdf__save), color = colorResource(R.color.pspdf__color_black))
    }
}
