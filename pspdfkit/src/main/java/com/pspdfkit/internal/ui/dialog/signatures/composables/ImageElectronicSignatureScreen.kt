/*
 * Hosts an externally created image signature canvas view inside Compose and lays out a
 * save-signature chip and an accept button below it. The canvas takes all remaining height through
 * its weight, and a full-width box underneath holds the chip and the animated button. Callers own
 * all state: visibility and selection flags arrive as parameters, and user actions go back through
 * the passed callbacks and listeners. One flag, derived from dialog space or landscape
 * orientation, switches between a divided layout with centered controls and one with controls
 * anchored to the bottom.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView

@Composable
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: SignatureCanvasView.Listener,
    imagePickerListener: IntentChooserImagePickerFragment.OnImagePickedListener,
    onAcceptSignatureClicked: () -> Unit,
    isAcceptFabVisible: Boolean,
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // True when the dialog has room or the device is in landscape. It adds the divider and moves
    // the chip and button from the bottom corners to the vertical center of the box.
    val shouldModifyLayout = hasSpaceForDialog || isDeviceInLandscape
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The factory runs only when the view is first created, so the background color and both
        // listeners are set once on the caller's view instance. Later recompositions with
        // different listener arguments do not reapply them, because there is no update block.
        AndroidView(
            modifier = Modifier.fillMaxSize().weight(1f),
            factory = {
                imageElectronicSignatureCanvasView.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.pspdf__color_white
                    )
                )
                imageElectronicSignatureCanvasView.listener = canvasListener
                imageElectronicSignatureCanvasView.setOnImagePickedListener(imagePickerListener)

                imageElectronicSignatureCanvasView
            }
        )

        if (shouldModifyLayout) {
            Divider(
                color = Color(0xFFA9A9AB),
                thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
            )
        }

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // In the wide layout the chip is centered in the box; otherwise it is pinned to the
            // bottom-start corner.
            SaveSignature(
                isSaveChipVisible = isSaveChipVisible,
                isSaveChipSelected = isSaveChipSelected,
                onSignatureSaveStateChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(
                        dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding)
                    )
                    .align(if (shouldModifyLayout) Alignment.Center else Alignment.BottomStart)
            )

            // Fully qualified so the top-level AnimatedVisibility is called instead of the
            // ColumnScope extension that the enclosing Column makes available. The button appears
            // and disappears with animation as isAcceptFabVisible changes.
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__signatures_fab_margin))
                    .align(if (shouldModifyLayout) Alignment.CenterEnd else Alignment.BottomEnd),
                visible = isAcceptFabVisible
            ) {
                SignaturesFab(
                    icon = R.drawable.pspdf__ic_done,
                    backgroundColor = colorResource(id = R.color.pspdf__color_teal),
                    elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                    tint = colorResource(id = R.color.pspdf__color_black),
                    onClick = onAcceptSignatureClicked
                )
            }
        }
    }
}
