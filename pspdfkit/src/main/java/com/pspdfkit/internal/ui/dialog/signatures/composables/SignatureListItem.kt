package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.ui.dialog.signatures.SignerChip
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.signers.Signer

/**
 * Combined Signature + Signer UI item (Compose).
 *
 * Behavior:
 * - Signer chip is shown on the right side when [Signature.getSignerIdentifier] resolves to a [Signer].
 * - Supports normal click and long-click via [combinedClickable].
 *
 * [SignatureView] and [SignerChip] are hosted in [AndroidView].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The color is read from the theme on every recomposition; when the attribute is unset, the
    // translucent fallback color is used.
    @ColorInt val checkedBackgroundColor = getCheckedBackgroundColor(context)
    Row(
        modifier = modifier
            .combinedClickable(
                onClick = onSignatureClick,
                onLongClick = onSignatureLongClick,
            )
            .background(if (isChecked) Color(checkedBackgroundColor) else Color.Transparent),
        verticalAlignment = Alignment.Top,
    ) {
        AndroidView(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            factory = { ctx ->
                SignatureView(ctx).apply {
                    // The fixed ids let the hosted views be found by id, as in the View-based
                    // list.
                    id = R.id.pspdf__signature_view
                }
            },
            update = { view ->
                // The signature is set on every update, so a recomposed row shows its current
                // signature.
                view.setSignature(signature)
            },
        )
        AndroidView(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            factory = { ctx ->
                SignerChip(ctx).apply {
                    id = R.id.pspdf__signer_chip
                }
            },
            update = { chip ->
                chip.apply {
                    val signerIdentifier = signature.signerIdentifier
                    // The signer lookup runs on every update, so the chip follows the signature
                    // the row is recomposed with.
                    val signer = signerIdentifier?.let { SignatureManager.getSigners()[it] }
                    if (signer != null) {
                        setSigner(signer)
                        visibility = View.VISIBLE
                    } else {
                        // GONE rather than INVISIBLE, so a missing or unregistered signer leaves
                        // no empty chip, though the slot still takes half the row through its
                        // weight.
                        visibility = View.GONE
                    }
                }
            },
        )
    }
}

@ColorInt
private fun getCheckedBackgroundColor(context: Context): Int {
    return ThemeUtils.getThemeColor(
        context,
        R.attr.pspdf__signatureListSelectedItemBackground,
        R.color.pspdf__color_translucent,
    )
}
