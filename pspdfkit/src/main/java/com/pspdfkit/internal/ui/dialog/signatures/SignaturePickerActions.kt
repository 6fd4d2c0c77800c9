/*
 * Composables for the signature picker: the panel for drawing a new signature and two floating
 * buttons that call back into the SignaturePickerDialogLayout. Both buttons share margin and
 * elevation. They differ in icon, colors from the Style, test tag and action: one opens the add
 * panel, and the other deletes the checked signatures.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

/** The panel of the picker where a new signature is drawn. */
@Composable
internal fun AddSignatureInitials(layout: SignaturePickerDialogLayout) {
    // AndroidView calls the factory when it enters composition and keeps the returned view
    // afterwards.
    AndroidView(factory = { layout.detachAddNewSignatureLayout() }, modifier = Modifier.fillMaxSize())
}

/** Action while no signature is checked: open the panel to add one. */
@Composable
internal fun SignatureListEmptyActions(style: SignaturePickerDialogLayout.Style, layout: SignaturePickerDialogLayout) {
    SignaturesFab(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin))
            .testTag("PSPDF_ADD_SIGNATURE"),
        icon = R.drawable.pspdf__ic_add,
        tint = Color(style.acceptSignatureIconColor),
        backgroundColor = Color(style.acceptSignatureIconBackgroundColor),
        elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
        onClick = { layout.showAddSignature() },
    )
}

/** Action while signatures are checked: delete them. */
@Composable
internal fun SignatureListActions(style: SignaturePickerDialogLayout.Style, layout: SignaturePickerDialogLayout) {
    SignaturesFab(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin))
            .testTag("PSPDF_DELETE_SIGNATURES"),
        icon = R.drawable.pspdf__ic_delete,
        tint = Color(style.deleteIconColor),
        backgroundColor = Color(style.deleteIconBackgroundColor),
        elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
        onClick = { layout.deleteCheckedSignatures() },
    )
}
