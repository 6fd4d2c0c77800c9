/*
 * Lays out a caller-supplied signature drawing canvas with an ink color picker, a save-signature
 * chip and a confirm button. The chosen ink color lives in saveable Compose state. It seeds both
 * Android views when they are created, and the picker's listener updates that state and pushes the
 * new color straight into the canvas. Each composition picks one of two arrangements: a column
 * with the picker below the canvas, or the picker laid over the canvas bottom. The confirm button
 * always floats in the bottom-end corner, and save and visibility state come in as parameters and
 * leave only through the two callbacks.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The canvas instance is owned by the caller and reused by whichever layout branch is active. Its
 * listener, ink color and white background are applied again whenever a hosting AndroidView
 * creates it.
 */
@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView,
    isSaveChipSelected: Boolean,
    isSaveChipVisible: Boolean,
    isAcceptSignatureFabVisible: Boolean,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    canvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolves the first color option and, in the overlay branch, the canvas background color.
    val context = LocalContext.current

    // We should modify layout when there is space for the dialog or
    // when the device is in landscape orientation.
    val shouldModifyLayout = hasSpaceForDialog || isDeviceInLandscape
    // Initializes the ink color to the first color in the signature options.
    var colorInk by rememberSaveable { mutableIntStateOf(signatureOptions.signatureColorOptions.option1(context)) }

    // Box children stack in declaration order, so the confirm button declared last is drawn above
    // either layout.
    Box(modifier = modifier.background(colorResource(R.color.pspdf__electronic_signature_bg_color))) {
        if (shouldModifyLayout) {
            // Display canvas area in a column if there is space for the dialog or device is in landscape.
            Column {
                // The factory runs only when the view is created, so it reads colorInk once. Later
                // color changes reach the canvas through the picker listener, not through
                // recomposition.
                AndroidView(
                    factory = { context ->
                        drawElectronicSignatureCanvasView.apply {
                            setListener(canvasListener)
                            setInkColor(colorInk)
                            setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        // Lets the Canvas View take the remaining vertical space.
                        .weight(1f),
                )

                // Separates canvas and controls in the column layout only; the overlay layout has
                // no divider.
                Divider(
                    color = Color(0xFFA9A9AB),
                    thickness = dimensionResource(R.dimen.pspdf__signatures_divider_height),
                )

                // The picker is pinned bottom-start and the chip is centered at the bottom of the
                // same full-width box.
                Box(modifier = Modifier.fillMaxWidth()) {
                    AndroidView(
                        factory = {
                            ElectronicSignatureControllerView(it).apply {
                                // Storing the state first lets a recreated view start with this
                                // color. The canvas is then updated directly because its factory
                                // will not run again for the current view.
                                setListener {
                                    colorInk = it
                                    drawElectronicSignatureCanvasView.setInkColor(colorInk)
                                }
                                initColorButtons(signatureOptions.signatureColorOptions)
                                setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                // Selection is applied after the buttons are built from the same
                                // options, so it matches the canvas's current ink.
                                setCurrentlySelectedColor(colorInk)
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.BottomStart),
                    )

                    // The chip only reports toggles through onSignatureSaveStateChange; the caller
                    // decides whether it is shown or selected.
                    SaveSignature(
                        isSaveChipVisible = isSaveChipVisible,
                        isSaveChipSelected = isSaveChipSelected,
                        onSignatureSaveStateChange = onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(
                                bottom = dimensionResource(R.dimen.pspdf__signatures_save_chip_bottom_margin),
                            )
                            .align(Alignment.BottomCenter),
                    )
                }
            }
        } else {
            // Display canvas area with the controls in a row over its bottom otherwise.
            AndroidView(
                factory = {
                    drawElectronicSignatureCanvasView.apply {
                        setListener(canvasListener)
                        setInkColor(colorInk)
                        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )

            // Example: with hasSpaceForDialog false and the device in portrait, shouldModifyLayout
            // is false. This row then sits along the bottom edge over the full-size canvas, with
            // its children aligned to the bottom.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                AndroidView(
                    factory = {
                        ElectronicSignatureControllerView(it).apply {
                            setListener {
                                colorInk = it
                                drawElectronicSignatureCanvasView.setInkColor(colorInk)
                            }
                            initColorButtons(signatureOptions.signatureColorOptions)
                            // Vertical stacking keeps the picker narrow so the chip can sit beside
                            // it in the row.
                            setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
                            setCurrentlySelectedColor(colorInk)
                        }
                    },
                )

                SaveSignature(
                    isSaveChipVisible = isSaveChipVisible,
                    isSaveChipSelected = isSaveChipSelected,
                    onSignatureSaveStateChange = onSignatureSaveStateChange,
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.pspdf__electronic_signature_save_signature_chip_padding),
                        bottom = dimensionResource(R.dimen.pspdf__signatures_save_chip_bottom_margin),
                    ),
                )
            }
        }

        // Animates the confirm button in and out as isAcceptSignatureFabVisible changes, in either
        // layout.
        AnimatedVisibility(
            visible = isAcceptSignatureFabVisible,
            modifier = Modifier.align(Alignment.BottomEnd),
        ) {
            // A click forwards to onAcceptSignatureClick, and the end and bottom margins keep the
            // button off the corner.
            SignaturesFab(
                modifier = Modifier.padding(
                    end = dimensionResource(R.dimen.pspdf__signatures_fab_margin),
                    bottom = dimensionResource(R.dimen.pspdf__signatures_fab_margin),
                ),
                icon = R.drawable.pspdf__ic_done,
                tint = colorResource(R.color.pspdf__color_black),
                backgroundColor = colorResource(R.color.pspdf__color_teal),
                elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                onClick = onAcceptSignatureClick,
            )
        }
    }
}
