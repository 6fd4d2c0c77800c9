/*
 * Hosts a drawing canvas view inside a Compose tree, together with an ink color picker, a save
 * chip and an accept button. The canvas reports back through the SignatureCanvasView.Listener
 * methods, which set the Compose state hasDrawing, and the button's visibility follows that state.
 * Accepting reads the signature and its UI data from the canvas and hands both to the listener, UI
 * data first and creation second. The save choice is Compose state, so the chip and the flag
 * reported on acceptance always hold the same value.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.SaveSignature
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.ui.signatures.SignatureOptions

/**
 * Panel of the signature picker where a new signature is drawn: canvas, ink colors, the save option
 * and the accept button, shown once something was drawn.
 */
@SuppressLint("ViewConstructor")
internal class AddNewSignatureLayout(
    context: Context,
    style: SignaturePickerDialogLayout.Style,
    signatureOptions: SignatureOptions,
) : FrameLayout(context), SignatureCanvasView.Listener {

    /**
     * Created once as a property so that the AndroidView factory, clear and acceptSignature all
     * work on the same canvas instance; the factory returns it instead of building a new view.
     */
    val legacySignatureCanvasView = LegacySignatureCanvasView(context)

    /** Signer the drawn signature is made for, the default signer of the options. */
    val selectedSignerIdentifier: String? = signatureOptions.defaultSigner

    /**
     * Set from outside after construction; while it is null, acceptSignature returns without
     * reporting anything.
     */
    var listener: ElectronicSignatureLayoutListener? = null

    /** The save choice reported with the accepted signature. */
    var isSaveSignatureChecked by mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.ALWAYS_SAVE)

    /**
     * Read in composition by AnimatedVisibility, so each change shows or hides the accept button;
     * it starts false, so the button stays hidden until the canvas reports a drawing.
     */
    private var hasDrawing by mutableStateOf(false)

    init {
        // The Compose content fills this FrameLayout in both directions.
        addView(createContentView(style, signatureOptions), LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    // Built outside init: the compose compiler can't capture locals of an initializer in a composable lambda.
    private fun createContentView(style: SignaturePickerDialogLayout.Style, signatureOptions: SignatureOptions): ComposeView {
        // Registered before the canvas enters the view tree, so the first drawing events already
        // reach this class.
        legacySignatureCanvasView.setListener(this)
        // The chip is shown only for SAVE_IF_SELECTED; with ALWAYS_SAVE it is hidden, but
        // isSaveSignatureChecked starts true, so acceptance still reports true.
        val isSaveVisible = signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED
        return createComposeView(context) {
            Box(modifier = Modifier.fillMaxSize()) {
                AndroidView(factory = { legacySignatureCanvasView }, modifier = Modifier.fillMaxSize())
                // The color picker passes each chosen color straight to the canvas; this class
                // keeps no copy of the current color.
                AndroidView(
                    factory = { SignatureControllerView(it).apply { setListener { color -> legacySignatureCanvasView.setInkColor(color) } } },
                    modifier = Modifier.align(Alignment.BottomStart),
                )
                // The chip both reads and writes isSaveSignatureChecked, so a tap recomposes the
                // chip and also changes the flag sent with the signature.
                SaveSignature(
                    isSaveChipVisible = isSaveVisible,
                    isSaveChipSelected = isSaveSignatureChecked,
                    onSignatureSaveStateChange = { isSaveSignatureChecked = it },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
                AnimatedVisibility(visible = hasDrawing, modifier = Modifier.align(Alignment.BottomEnd)) {
                    SignaturesFab(
                        modifier = Modifier
                            .padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin))
                            .testTag("PSPDF_ACCEPT_EDITED_SIGNATURE"),
                        icon = style.acceptSignatureIcon,
                        tint = Color(style.acceptSignatureIconColor),
                        backgroundColor = Color(style.acceptSignatureIconBackgroundColor),
                        elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                        onClick = { acceptSignature() },
                    )
                }
            }
        }
    }

    /** Nothing is reported without a listener or a drawing; UI data is sent before the created callback. */
    private fun acceptSignature() {
        // A null result, meaning the canvas has no drawn signature, ends acceptance here before
        // the listener is consulted.
        val signature = legacySignatureCanvasView.getCurrentlyDrawnSignature(selectedSignerIdentifier) ?: return
        val listener = listener ?: return
        // The order matters for ElectronicSignatureDialogLayout, which stores this UI data by
        // signature id and uses it only in the onSignatureCreated call that follows.
        listener.onSignatureUiDataCollected(signature, legacySignatureCanvasView.createCurrentlyDrawnSignatureUiData())
        listener.onSignatureCreated(signature, isSaveSignatureChecked)
    }

    /**
     * This method does not change hasDrawing itself; the accept button hides only when the canvas
     * reports onSignatureCanvasCleared.
     */
    fun clear() {
        legacySignatureCanvasView.clearCanvas()
    }

    /**
     * The start of a stroke changes no state; the button waits for onDrawingUpdated.
     */
    override fun onDrawingStart() {}

    override fun onDrawingUpdated() {
        hasDrawing = true
    }

    /**
     * A signature restored into the canvas counts as a drawing, so the accept button shows without
     * a new stroke.
     */
    override fun onSignatureRestored() {
        hasDrawing = true
    }

    /**
     * Hides the accept button again, because there is nothing left to accept.
     */
    override fun onSignatureCanvasCleared() {
        hasDrawing = false
    }
}
