/*
 * Renders the signature picker dialog body as a Compose column. It shows a title bar, then either
 * the add-signature panel sliding in from the right or the saved signature list with an action
 * area floating at its bottom end. Every piece of state is read from the
 * SignaturePickerDialogLayout passed in, and user actions go back to it through back() and
 * onSignatureClick. The class keeps no state of its own, so a change shows on screen only when a
 * layout value that Compose observes changes.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ViewUtils

/** Content of the signature picker dialog: title bar, add-signature panel and signature list. */
internal class SignaturePickerLayoutContent(
    private val dialogCornerRadius: Float,
    private val style: SignaturePickerDialogLayout.Style,
    private val layout: SignaturePickerDialogLayout,
    private val dialogStyle: ModalDialogStyle,
    private val context: Context,
    private val padding: Float,
    private val view: ComposeView,
) {

    /**
     * Declared as the invoke operator so a caller can run an instance like a composable function,
     * for example content().
     */
    @Composable
    operator fun invoke() {
        // Clip comes before background so the fill follows the rounded corners, and
        // statusBarsPadding keeps the content below the status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(dialogCornerRadius.dp))
                .background(Color(style.backgroundColor))
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title switches between the add-signature and signatures strings on the same flag
            // that picks the body below. The title size in pixels is converted with
            // ViewUtils.pxToSp. Only the top corners are rounded, matching the dialog's top edge.
            // The back arrow has a 48 dp minimum touch size and delegates to layout.back().
            DialogTitleBar(
                title = stringResource(id = if (layout.isAddNewSignatureOpened) R.string.pspdf__add_signature else R.string.pspdf__signatures),
                titleTextStyle = TextStyle(Color(dialogStyle.titleTextColor), fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp),
                containerModifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = dialogCornerRadius.dp, topEnd = dialogCornerRadius.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                    .background(color = Color(dialogStyle.titleColor)),
                startActionImageId = R.drawable.pspdf__ic_arrow_back,
                startActionColor = Color(dialogStyle.titleIconsColor),
                startActionModifier = Modifier
                    .sizeIn(48.dp, 48.dp)
                    .padding(padding.dp),
                startAction = { layout.back() },
                showEndAction = true,
                titleModifier = Modifier.padding(start = padding.dp, end = padding.dp)
            )

            // The panel enters from, and exits to, a horizontal offset equal to the full
            // ComposeView width. On a 1080 px wide view it moves from 1080 to 0. The tween lasts
            // 200 ms when shouldAnimateAddSignature is set, and 0 ms otherwise, so the panel
            // appears or vanishes instantly.
            AnimatedVisibility(
                visible = layout.isAddNewSignatureOpened,
                enter = slideInHorizontally(
                    animationSpec = tween(if (layout.shouldAnimateAddSignature) 200 else 0),
                    initialOffsetX = { view.width }
                ),
                exit = slideOutHorizontally(
                    animationSpec = tween(if (layout.shouldAnimateAddSignature) 200 else 0),
                    targetOffsetX = { view.width }
                )
            ) { AddSignatureInitials(layout = layout) }

            // The list is added as soon as the flag turns false, so it is shown while the panel
            // plays its exit slide.
            if (!layout.isAddNewSignatureOpened) {
                // The Box stacks the action area on top of the full-size list, aligned bottom-end.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Signature list
                    SignatureList(
                        signatures = layout.signatureList.value,
                        onSignatureEvent = { layout.onSignatureClick(it) },
                        shouldClearCheckedItems = layout.shouldClearCheckedItems,
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("PSPDF_PICKER_SIGNATURE_ITEMS_LIST")
                    )

                    // Empty actions
                    androidx.compose.animation.AnimatedVisibility(
                        visible = layout.checkedSignatureList.isEmpty(),
                        modifier = Modifier.align(Alignment.BottomEnd)
                    ) {
                        // Shown while no signature is checked; its visibility condition is the
                        // exact opposite of the filled actions' condition below.
                        SignatureListEmptyActions(
                            style = style,
                            layout = layout
                        )
                    }

                    // Filled actions
                    androidx.compose.animation.AnimatedVisibility(
                        visible = layout.checkedSignatureList.isNotEmpty(),
                        modifier = Modifier.align(Alignment.BottomEnd)
                    ) {
                        // Shown once at least one signature is checked in checkedSignatureList.
                        SignatureListActions(style = style, layout = layout)
                    }
                }
            }
        }
    }
}
