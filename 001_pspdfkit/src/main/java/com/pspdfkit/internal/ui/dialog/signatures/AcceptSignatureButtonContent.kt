package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource

import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

/**
 * Wrapper over accept signature fab to allow setting content only (e.g. to inject test-tag over [Modifier]).
 */
internal class AcceptSignatureButtonContent(private val style: AddNewSignatureLayout.Style, private val layout: AddNewSignatureLayout) {

    /**
     * The test tag lets UI tests find this button; each click builds a fresh action that reads the
     * layout's current state at that moment.
     */
    @Composable
    fun Content() = SignaturesFab(
        modifier = Modifier.testTag("PSPDF_ACCEPT_EDITED_SIGNATURE"),
        icon = style.getAcceptSignatureIcon(),
        tintColor = Color(style.getAcceptSignatureIconColor()),
        backgroundColor = Color(style.getAcceptSignatureIconBackgroundColor()),
        elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
        onClick = AcceptSignatureAction(layout)
    )
}
