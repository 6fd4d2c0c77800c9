/*
 * Hosts a Compose screen for drawing an electronic signature inside a RelativeLayout and passes
 * the finished drawing to the layout's listener. Each constructor creates the drawing canvas view
 * first and then calls init. Init builds the Compose view and hands it the canvas, this layout
 * itself and two observable states. Canvas callbacks drive the accept button's visibility state.
 * Accepting reads the drawn signature and reports it together with the save chip's current
 * selection.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

@SuppressLint("ViewConstructor")
internal class DrawElectronicSignatureLayout : ElectronicSignatureLayout, SignatureCanvasView.Listener {

    private val drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView

    override val canvasView: SignatureCanvasView
        get() = drawElectronicSignatureCanvasView

    /**
     * Starts false. It turns true once the drawing holds a long enough line, and only a cleared
     * canvas sets it back to false.
     */
    private val isAcceptSignatureFabVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The rememberSaveable call in init wraps this same instance, and the screen's save-state
     * callback writes to it. That way onAcceptSignatureClick reads the user's latest chip choice.
     */
    internal val isSaveSignatureChipSelected: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Computed once in init from the dialog width and height dimensions and not updated
     * afterwards.
     */
    private var hasSpaceForDialog = false

    constructor(context: Context, signatureOptions: ElectronicSignatureOptions) : super(context) {
        // Assigned before init runs, because init hands this canvas to the Compose screen.
        drawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(getContext())
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet?, signatureOptions: ElectronicSignatureOptions) : super(context, attrs) {
        drawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(getContext())
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, signatureOptions: ElectronicSignatureOptions) : super(context, attrs, defStyleAttr) {
        drawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(getContext())
        init(context, signatureOptions)
    }

    private fun init(context: Context, signatureOptions: ElectronicSignatureOptions) {
        id = R.id.pspdf__electronic_signatures_draw_signature
        hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height)
        val view = createComposeView(context).apply {
            setContent {
                // The save chip is shown only under the SAVE_IF_SELECTED strategy; every other
                // strategy hides it.
                val isSaveChipVisible by rememberSaveable { mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED) }

                val isSaveChipSelected by rememberSaveable { isSaveSignatureChipSelected }

                // Orientation is read from the current configuration each time this content
                // composes.
                DrawElectronicSignatureScreen(
                    drawElectronicSignatureCanvasView,
                    isSaveChipSelected,
                    isSaveChipVisible,
                    isAcceptSignatureFabVisible.value,
                    isDeviceInLandscape = resources.configuration.orientation == ORIENTATION_LANDSCAPE,
                    hasSpaceForDialog,
                    this@DrawElectronicSignatureLayout,
                    signatureOptions,
                    onSignatureSaveStateChange = { isSaveSignatureChipSelected.value = it },
                    onAcceptSignatureClick = { onAcceptSignatureClick() },
                )
            }
        }
        addView(view, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    internal fun onAcceptSignatureClick() {
        // This may return null, for example when nothing usable is drawn. In that case the click
        // reports nothing.
        val signatureToCreate = drawElectronicSignatureCanvasView.getCurrentlyDrawnSignature(null)
        val listener = electronicSignatureLayoutListener
        // The click is ignored unless both a listener and a signature exist. The UI data is always
        // reported before onSignatureCreated.
        if (listener != null && signatureToCreate != null) {
            listener.onSignatureUiDataCollected(signatureToCreate, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
            listener.onSignatureCreated(signatureToCreate, isSaveSignatureChipSelected.value)
        }
    }

    override fun reset() {
        drawElectronicSignatureCanvasView.clearCanvas()
    }

    private fun shouldShowAcceptButton(): Boolean {
        // No lines drawn yet means nothing to accept.
        val lines = drawElectronicSignatureCanvasView.currentLines ?: return false
        // Example: lines with 4 and 12 points return true because 12 is at least 10, while lines
        // of 9 points each return false.
        return lines.any { it.pointCount >= MINIMUM_VALID_LINE_POINTS }
    }

    override fun onDrawingStart() {}

    /**
     * This only ever shows the button, never hides it, so it stays visible until the canvas is
     * cleared.
     */
    override fun onDrawingUpdated() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    override fun onSignatureRestored() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    override fun onSignatureCanvasCleared() {
        // This is the only place that hides the accept button again.
        isAcceptSignatureFabVisible.value = false
    }

    companion object {
        // Minimum number of points a drawn line needs before the accept button is shown.
        private const val MINIMUM_VALID_LINE_POINTS = 10
    }
}
