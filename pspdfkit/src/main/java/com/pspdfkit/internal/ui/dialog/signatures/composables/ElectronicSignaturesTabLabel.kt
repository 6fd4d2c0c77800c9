/*
 * Shows a signature creation mode as a tab title and tags it for UI tests.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.signatures.SignatureCreationMode

/** Label of a creation mode tab: the mode's name, e.g. "Draw" for [SignatureCreationMode.DRAW]. */
@Composable
internal fun ElectronicSignaturesTabLabel(signatureCreationMode: SignatureCreationMode) {
    // The enum name is lowercased and its first letter capitalised: DRAW becomes "draw" and then
    // "Draw". The test tag keeps the raw name.
    Text(
        text = signatureCreationMode.name.lowercase().replaceFirstChar { it.uppercase() },
        modifier = Modifier
            .padding(vertical = 12.dp)
            .testTag("PSPDFKIT_ELECTRONIC_TAB_LABEL_${signatureCreationMode.name}"),
    )
}
