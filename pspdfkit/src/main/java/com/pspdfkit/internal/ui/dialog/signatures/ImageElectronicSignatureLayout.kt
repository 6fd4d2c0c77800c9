/*
 * Hosts the image signature tab: a compose screen wraps one ImageElectronicSignatureCanvasView,
 * and this layout acts as both its canvas listener and its image pick listener. A picked Uri goes
 * to the canvas view, whose listener callbacks show or hide the accept button through compose
 * state. The accept button turns the shown image into a signature for the layout listener. The
 * save chip is shown only for SAVE_IF_SELECTED, and its selection is sent along as saveSignature.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.net.Uri
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.ImageElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.utils.PdfLog

/** Creates a signature from an image the user picks. */
@SuppressLint("ViewConstructor")
internal class ImageElectronicSignatureLayout(context: Context, signatureOptions: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context), SignatureCanvasView.Listener, IntentChooserImagePickerFragment.OnImagePickedListener {

    private val imageElectronicSignatureCanvasView = ImageElectronicSignatureCanvasView(context)
    /**
     * Compose state read inside setContent, so changing it recomposes the screen; it is shown once
     * an image is loaded or restored and hidden when the image is cleared.
     */
    private val isAcceptSignatureFabVisible = mutableStateOf(false)
    private val isSaveSignatureChipSelected = mutableStateOf(false)

    /**
     * There is no drawing canvas here, so the base reset would do nothing; reset is overridden to
     * clear the image instead.
     */
    override val canvasView: SignatureCanvasView? = null

    init {
        addView(createContentView(signatureOptions), LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    // Built outside init: the compose compiler can't capture locals of an initializer in a composable lambda.
    private fun createContentView(signatureOptions: ElectronicSignatureOptions): ComposeView {
        // Read once when the view is built, whereas the orientation passed below is read again on
        // each composition.
        val hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height,
        )
        val isSaveChipVisible = signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED
        return createComposeView(context).apply {
            setContent {
                ImageElectronicSignatureScreen(
                    imageElectronicSignatureCanvasView = imageElectronicSignatureCanvasView,
                    canvasListener = this@ImageElectronicSignatureLayout,
                    imagePickerListener = this@ImageElectronicSignatureLayout,
                    onAcceptSignatureClicked = { onAcceptSignatureClick() },
                    isAcceptFabVisible = isAcceptSignatureFabVisible.value,
                    isSaveChipVisible = isSaveChipVisible,
                    isSaveChipSelected = isSaveSignatureChipSelected.value,
                    onSignatureSaveStateChange = { isSaveSignatureChipSelected.value = it },
                    isDeviceInLandscape = resources.configuration.orientation == ORIENTATION_LANDSCAPE,
                    hasSpaceForDialog = hasSpaceForDialog,
                )
            }
        }
    }

    private fun onAcceptSignatureClick() {
        // Does nothing when no listener is set or before an image has finished loading.
        val listener = electronicSignatureLayoutListener ?: return
        val signature = imageElectronicSignatureCanvasView.getCurrentSignature() ?: return
        // The chip value starts false and changes only through onSignatureSaveStateChange.
        listener.onSignatureCreated(signature, isSaveSignatureChipSelected.value)
    }

    override fun reset() {
        imageElectronicSignatureCanvasView.clearImage()
    }

    override fun onImagePicked(imageUri: Uri) {
        imageElectronicSignatureCanvasView.setImage(imageUri)
    }

    override fun onImagePickerUnknownError() {
        // Only logged; the screen shows no error and the current image stays.
        PdfLog.e("PSPDFKit.ElectronicSignatures", "Can't pick a signature image.")
    }

    override fun onImagePickerCancelled() {}

    override fun onCameraPermissionDeclined(permanent: Boolean) {}

    override fun onDrawingStart() {}

    override fun onDrawingUpdated() {
        isAcceptSignatureFabVisible.value = true
    }

    override fun onSignatureRestored() {
        isAcceptSignatureFabVisible.value = true
    }

    override fun onSignatureCanvasCleared() {
        isAcceptSignatureFabVisible.value = false
    }
}
