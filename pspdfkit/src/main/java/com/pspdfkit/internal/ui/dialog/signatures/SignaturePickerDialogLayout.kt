/*
 * Holds the state of the signature picker and hosts its Compose content, which reads that state
 * and sends user actions back through onSignatureClick, showAddSignature, back and
 * deleteCheckedSignatures. The embedded AddNewSignatureLayout reports to this class as its
 * listener. UI data arrives first and is kept under the signature's id, then onSignatureCreated
 * attaches it, applies the saving strategy and passes the result to layoutListener. Saved
 * signatures live in signatureList, which grows on save and shrinks on delete, and the checked
 * items and the clear flag pass back and forth with the list content. Closing the dialog goes
 * through onDismiss.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.SignatureOptions

/**
 * Content of the signature picker: the saved signatures, and the panel where a new one is drawn.
 * Without saved signatures the picker opens on that panel.
 */
@SuppressLint("ViewConstructor")
internal class SignaturePickerDialogLayout(
    context: Context,
    private val signatureOptions: SignatureOptions,
    savedSignatures: List<Signature>,
    /** Closes the dialog. */
    private val onDismiss: () -> Unit,
) : FrameLayout(context), ElectronicSignatureLayoutListener {

    /** Colors and icons of the picker. */
    class Style(context: Context) {
        @ColorInt val backgroundColor: Int = ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
        @DrawableRes val acceptSignatureIcon: Int = R.drawable.pspdf__ic_done
        @ColorInt val acceptSignatureIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_black)
        @ColorInt val acceptSignatureIconBackgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_teal)
        @ColorInt val deleteIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_white)
        @ColorInt val deleteIconBackgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_red_light)
    }

    /** Told about picked, created and deleted signatures. */
    var layoutListener: SignatureDialogListener? = null

    /**
     * Compose state, so the content switches between the list and the panel whenever this changes;
     * it starts true when there is nothing saved to list.
     */
    var isAddNewSignatureOpened by mutableStateOf(savedSignatures.isEmpty())
        private set

    /** The panel only slides once the picker is shown, not when it opens on it. */
    var shouldAnimateAddSignature by mutableStateOf(false)
        private set

    /**
     * Replaced with a new list on every change rather than mutated, which is what makes the state
     * notify the content; e.g. saving turns [a] into a new list [a, b].
     */
    val signatureList: MutableState<List<Signature>> = mutableStateOf(savedSignatures)

    var checkedSignatureList: List<Signature> by mutableStateOf(emptyList())
        private set

    /**
     * Raised after a delete so the list content unchecks its items; the content answers with
     * OnCheckedItemsCleared, which sets it back to false.
     */
    var shouldClearCheckedItems by mutableStateOf(false)
        private set

    private val style = Style(context)

    val addNewSignatureLayout = AddNewSignatureLayout(context, style, signatureOptions).also { it.listener = this }

    /**
     * Biometric data reported just before creation, paired with the id of the signature it belongs
     * to; the next onSignatureCreated uses it and clears it.
     */
    private var collectedUiData: Pair<Long, BiometricSignatureData>? = null

    init {
        addView(createContentView(), LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    // Built outside init: the compose compiler can't capture locals of an initializer in a composable lambda.
    private fun createContentView(): ComposeView {
        val dialogStyle = ModalDialogStyle(context)
        // Converts the padding from pixels to dp for the composables: 48 px at density 3 gives 16.
        val padding = resources.getDimension(R.dimen.pspdf__signature_layout_padding) / resources.displayMetrics.density
        val composeView: ComposeView = createComposeView(context)
        val content = SignaturePickerLayoutContent(dialogStyle.cornerRadius.toFloat(), style, this, dialogStyle, context, padding, composeView)
        composeView.setContent { content() }
        return composeView
    }

    /** Detached from a previous host, so the panel can be placed again after the list was shown. */
    fun detachAddNewSignatureLayout(): AddNewSignatureLayout =
        addNewSignatureLayout.also { (it.parent as? ViewGroup)?.removeView(it) }

    /**
     * The animation flag is only raised on this path, so the initial open on an empty list shows
     * the panel without sliding.
     */
    fun showAddSignature() {
        shouldAnimateAddSignature = true
        isAddNewSignatureOpened = true
    }

    /** From the panel goes back to the saved signatures; everywhere else closes the dialog. */
    fun back() {
        // With no saved signatures there is no list to go back to, so back from the panel also
        // dismisses.
        if (!isAddNewSignatureOpened || signatureList.value.isEmpty()) {
            onDismiss()
            return
        }
        // The panel is cleared so that reopening it starts empty.
        addNewSignatureLayout.clear()
        isAddNewSignatureOpened = false
    }

    fun onSignatureClick(event: SignatureEvent) {
        when (event) {
            is SignatureEvent.OnCheckedItemsChanged -> checkedSignatureList = event.signatures.toList()
            // Acknowledges that the list has cleared its checks, so the next delete can raise the
            // flag again.
            SignatureEvent.OnCheckedItemsCleared -> shouldClearCheckedItems = false
            is SignatureEvent.OnSignaturePicked -> layoutListener?.onSignaturePicked(event.signature)
        }
    }

    fun deleteCheckedSignatures() {
        // Without a listener, or with nothing checked, nothing changes. The checked items are
        // copied before the listener gets them, because the field is reset below.
        val listener = layoutListener ?: return
        if (checkedSignatureList.isEmpty()) return
        val deleted = ArrayList(checkedSignatureList)
        listener.onSignaturesDeleted(deleted)
        // Removes every entry equal to one of the deleted signatures.
        signatureList.value = signatureList.value - deleted.toSet()
        checkedSignatureList = emptyList()
        shouldClearCheckedItems = true
    }

    override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData) {
        collectedUiData = signature.id to signatureUiData
    }

    override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
        // Data collected for a different id is dropped and null is passed instead. The slot is
        // cleared either way, so old data can't reach a later signature.
        val created = signature.withUiData(collectedUiData?.takeIf { it.first == signature.id }?.second)
        collectedUiData = null
        val strategy = signatureOptions.signatureSavingStrategy
        // ALWAYS_SAVE stores every signature, SAVE_IF_SELECTED only those created with the save
        // flag, and any other strategy stores none; e.g. SAVE_IF_SELECTED with saveSignature false
        // goes straight to picking.
        if (strategy == SignatureSavingStrategy.ALWAYS_SAVE || (strategy == SignatureSavingStrategy.SAVE_IF_SELECTED && saveSignature)) {
            signatureList.value = signatureList.value + created
            layoutListener?.onSignatureSaved(created)
        }
        // The signature is picked whether or not it was saved, and after onSignatureSaved when
        // both happen.
        layoutListener?.onSignaturePicked(created)
    }
}
