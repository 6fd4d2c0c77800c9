package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

/** Floating action button responsible for deleting selected signatures from the list. */
internal class ElectronicSignatureDialogLayoutDeleteFabContent(
    private val thisBox: BoxScope,
    private val dialogLayout: ElectronicSignatureDialogLayout,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val fabBackgroundColor = colorResource(id = R.color.pspdf__color_red_light)
        // align is only available inside BoxScope, so the modifier is built in the scope of the
        // surrounding box, placing the button in its bottom-end corner.
        val fabModifier = with(thisBox) {
            Modifier
                .padding(
                    end = 16.dp,
                    bottom = 16.dp,
                )
                .align(Alignment.BottomEnd)
        }

        // The delete action is passed by position as the last argument.
        SignaturesFab(
            modifier = fabModifier,
            icon = R.drawable.pspdf__ic_delete,
            iconColor = colorResource(id = R.color.pspdf__color_white),
            fabBackgroundColor = fabBackgroundColor,
            padding = 4.dp,
            ElectronicSignatureDialogLayoutDeleteCheckedSignaturesAction(dialogLayout),
        )
    }
}
