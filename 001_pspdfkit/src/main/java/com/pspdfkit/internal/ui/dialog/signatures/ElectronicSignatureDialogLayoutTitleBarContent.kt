package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ViewUtils

/** Composable function responsible for rendering the title bar of the dialog. */
internal class ElectronicSignatureDialogLayoutTitleBarContent(
    private val dialogLayout: ElectronicSignatureDialogLayout,
    /** Corner radius of the dialog. */
    private val dialogCornerRadius: Dp,
    /** Styling information for the dialog. */
    private val dialogStyle: ModalDialogStyle,
    private val context: Context,
    private val padding: Dp,
) {
    /** Composable function responsible for rendering the title bar of the dialog. */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The title follows the add-new-signature state; reading the value here lets Compose
        // redraw the title when that state changes.
        val titleText =
            stringResource(
                id =
                    if (dialogLayout.isAddNewSignatureOpened.value) {
                        R.string.pspdf__add_signature
                    } else {
                        R.string.pspdf__signatures
                    },
            )

        // The action icon and the back flag are both taken from shouldShowCloseButton, so the icon
        // and the click behavior always agree: close icon with a cancel action, arrow icon with a
        // back action.
        DialogTitleBar(
            titleText = titleText,
            titleTextStyle = TextStyle(
                color = Color(dialogStyle.titleTextColor),
                fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp,
            ),
            titleBackground = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        topStart = dialogCornerRadius,
                        topEnd = dialogCornerRadius,
                    ),
                )
                .background(Color(dialogStyle.titleColor)),
            modifier = Modifier.padding(
                start = padding,
                end = padding,
            ),
            actionIcon = if (dialogLayout.shouldShowCloseButton) {
                R.drawable.pspdf__ic_close
            } else {
                R.drawable.pspdf__ic_arrow_back
            },
            modifierActionIcon = Modifier
                .sizeIn(
                    minWidth = 48.dp,
                    minHeight = 48.dp,
                )
                .padding(padding),
            actionTint = Color(dialogStyle.titleIconsColor),
            isBackAction = !dialogLayout.shouldShowCloseButton,
            onBackOrCancelClick = ElectronicSignatureDialogLayoutTitleBarBackAction(dialogLayout),
        )
    }
}
