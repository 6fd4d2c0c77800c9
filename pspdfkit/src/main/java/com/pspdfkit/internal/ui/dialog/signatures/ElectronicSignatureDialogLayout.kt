/*
 * A Compose-backed FrameLayout that switches between a list of saved signatures and a creation
 * panel with tabs, driven by Compose state fields that recompose the tree when they change. The
 * three creation layouts are built once and moved into one container view as tabs change. Each
 * registers this class as its listener, so a finished signature arrives as
 * onSignatureUiDataCollected and then onSignatureCreated. The saving strategy decides whether a
 * new signature joins the list; every new signature is then reported as picked. Deleting reports
 * the checked signatures, removes them from the list and asks the list composable to drop its
 * checks, and the composable acknowledges that with an event.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.signatures.composables.ElectronicSignaturesTabs
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Content of the electronic signature dialog: the list of saved signatures, and the panel where a
 * new signature is drawn, typed or picked as image. Without saved signatures the dialog opens on
 * that panel.
 */
@SuppressLint("ViewConstructor")
internal class ElectronicSignatureDialogLayout(
    context: Context,
    private val signatureOptions: ElectronicSignatureOptions,
    savedSignatures: List<Signature>,
    /** Closes the dialog. */
    private val onDismiss: () -> Unit,
) : FrameLayout(context), ElectronicSignatureLayoutListener {

    /** Told about picked, created and deleted signatures. */
    var layoutListener: SignatureDialogListener? = null

    /**
     * Public MutableState: true shows the creation panel, false the list. It starts true when the
     * list is empty; for example, 0 saved signatures opens straight on the panel.
     */
    val isAddNewSignatureOpened = mutableStateOf(savedSignatures.isEmpty())

    /**
     * Replaced on every change rather than mutated in place, so each assignment recomposes
     * SignatureList.
     */
    private var signatureList by mutableStateOf(savedSignatures)

    /**
     * Mirrors the checked items reported by SignatureList; a non-empty list swaps the add button
     * for the delete button.
     */
    var checkedSignatureList: List<Signature> by mutableStateOf(emptyList())
        private set

    /**
     * A one-shot request: updateSignatureList sets it to true, SignatureList reads it, and
     * onSignatureEvent resets it when the list reports OnCheckedItemsCleared.
     */
    private var shouldClearCheckedItems by mutableStateOf(false)

    /** The creation layouts shown so far; all are reset when the panel closes. */
    val electronicSignatureLayouts = mutableListOf<ElectronicSignatureLayout>()

    /**
     * Layout of the selected tab; it is null until the first tab selection, and while it is null
     * the container stays empty.
     */
    private var currentLayout: ElectronicSignatureLayout? by mutableStateOf(null)

    /** UI data of the last signature that reported one, with that signature's id. */
    private var collectedUiData: Pair<Long, BiometricSignatureData>? = null

    /**
     * Supplies the colors, text size and corner radius of the title bar and the tabs.
     */
    private val dialogStyle = ModalDialogStyle(context)
    /**
     * False when the screen cannot fit the dialog size, which leads to the full-screen landscape
     * handling in Content.
     */
    private val hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
        context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height,
    )

    /** The panel is the dialog's root while there is nothing to go back to, so it gets a close button. */
    val shouldShowCloseButton: Boolean
        get() = !isAddNewSignatureOpened.value || signatureList.isEmpty()

    init {
        addView(createContentView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // Built outside init: the compose compiler can't capture locals of an initializer in a composable lambda.
    private fun createContentView(): ComposeView {
        // Built once per content view, so switching tabs keeps what was entered in each mode until
        // onBack resets it.
        val drawLayout = DrawElectronicSignatureLayout(context, signatureOptions)
        val imageLayout = ImageElectronicSignatureLayout(context, signatureOptions)
        val typingLayout = TypingElectronicSignatureLayout(context, signatureOptions)
        return createComposeView(context).apply {
            setContent { Content(drawLayout, imageLayout, typingLayout) }
        }
    }

    /**
     * Recomposes whenever it reads state that changes, such as isAddNewSignatureOpened,
     * signatureList, checkedSignatureList or currentLayout.
     */
    @Composable
    private fun Content(
        drawLayout: DrawElectronicSignatureLayout,
        imageLayout: ImageElectronicSignatureLayout,
        typingLayout: TypingElectronicSignatureLayout,
    ) {
        // Full-screen landscape has no room for the title bar; the tabs get a back button instead.
        val isFullScreenLandscape = !hasSpaceForDialog && resources.configuration.orientation == ORIENTATION_LANDSCAPE
        val padding = dimensionResource(R.dimen.pspdf__signature_layout_padding)
        Column(modifier = Modifier.fillMaxSize().background(colorResource(R.color.pspdf__electronic_signature_bg_color))) {
            // The title bar is hidden only while the panel is open in full-screen landscape; every
            // other combination shows it.
            AnimatedVisibility(visible = !(isFullScreenLandscape && isAddNewSignatureOpened.value)) {
                TitleBar(padding.value)
            }
            Box(modifier = Modifier.fillMaxSize()) {
                if (isAddNewSignatureOpened.value) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Selecting a tab calls selectMode, which sets currentLayout and so moves
                        // the chosen layout into the container below.
                        ElectronicSignaturesTabs(
                            signatureCreationModes = signatureOptions.signatureCreationModes,
                            backgroundColor = Color(dialogStyle.titleColor),
                            contentColor = Color(dialogStyle.titleTextColor),
                            rippleColor = Color(dialogStyle.titleTextColor),
                            onTabSelected = { mode -> selectMode(mode, drawLayout, imageLayout, typingLayout) },
                            modifier = Modifier.fillMaxWidth(),
                            shouldShowLandscapeBackButton = isFullScreenLandscape,
                            iconTint = Color(dialogStyle.titleIconsColor),
                            iconModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).padding(padding),
                            onBackClick = { onBack() },
                        )
                        // The update block reads currentLayout, so it runs again on each tab
                        // change and moves the new layout into the container.
                        AndroidView(
                            factory = { LinearLayout(it) },
                            update = { container -> currentLayout?.let { showLayoutInContainer(container, it) } },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                } else {
                    // Checks made in the list come back as OnCheckedItemsChanged events, and taps
                    // on a signature come back as OnSignaturePicked.
                    SignatureList(
                        signatures = signatureList,
                        onSignatureEvent = { onSignatureEvent(it) },
                        shouldClearCheckedItems = shouldClearCheckedItems,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // This condition and the one below are opposites, so exactly one of the add
                    // and delete buttons is visible at any time.
                    androidx.compose.animation.AnimatedVisibility(visible = checkedSignatureList.isEmpty(), modifier = Modifier.align(Alignment.BottomEnd)) {
                        SignaturesFab(
                            modifier = Modifier.padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                            icon = R.drawable.pspdf__ic_add,
                            tint = colorResource(R.color.pspdf__color_black),
                            backgroundColor = colorResource(R.color.pspdf__color_teal),
                            elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                            onClick = { showAddNewSignatureContainer() },
                        )
                    }
                    androidx.compose.animation.AnimatedVisibility(visible = checkedSignatureList.isNotEmpty(), modifier = Modifier.align(Alignment.BottomEnd)) {
                        DeleteFab()
                    }
                }
            }
        }
    }

    /** Title of the dialog; its action closes the dialog or, from the panel, goes back to the list. */
    @Composable
    private fun TitleBar(padding: Float) {
        // Only the top corners are rounded, so the title bar follows the top edge of the dialog.
        val cornerRadius = dialogStyle.cornerRadius.toFloat().dp
        // The title and the start icon both follow the panel state; pxToSp converts the style's
        // pixel text size into sp for Compose.
        DialogTitleBar(
            title = stringResource(if (isAddNewSignatureOpened.value) R.string.pspdf__add_signature else R.string.pspdf__signatures),
            titleTextStyle = TextStyle(
                color = Color(dialogStyle.titleTextColor),
                fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp,
            ),
            containerModifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
                .background(Color(dialogStyle.titleColor)),
            startActionImageId = if (shouldShowCloseButton) R.drawable.pspdf__ic_close else R.drawable.pspdf__ic_arrow_back,
            startActionColor = Color(dialogStyle.titleIconsColor),
            startActionModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).padding(padding.dp),
            startAction = { onBack() },
            showEndAction = true,
            titleModifier = Modifier.padding(start = padding.dp, end = padding.dp),
        )
    }

    /** Deletes the checked signatures. */
    @Composable
    private fun DeleteFab() {
        // The button is shown only while at least one signature is checked.
        SignaturesFab(
            modifier = Modifier.padding(end = 16.dp, bottom = 16.dp),
            icon = R.drawable.pspdf__ic_delete,
            tint = colorResource(R.color.pspdf__color_white),
            backgroundColor = colorResource(R.color.pspdf__color_red_light),
            elevation = 4.dp,
            onClick = { deleteCheckedSignatures() },
        )
    }

    /** Shows the layout of the mode; the keyboard is only up while the typing tab is active. */
    private fun selectMode(
        mode: SignatureCreationMode,
        drawLayout: DrawElectronicSignatureLayout,
        imageLayout: ImageElectronicSignatureLayout,
        typingLayout: TypingElectronicSignatureLayout,
    ) {
        // The when covers all three creation modes, so every tab maps to one of the layouts built
        // once in createContentView.
        val signatureLayout = when (mode) {
            SignatureCreationMode.DRAW -> drawLayout
            SignatureCreationMode.TYPE -> typingLayout
            SignatureCreationMode.IMAGE -> imageLayout
        }
        // The keyboard call runs on every selection, so leaving the typing tab hides the keyboard.
        notifySignatureTabActive(typingLayout, isActive = signatureLayout === typingLayout)
        // Only layouts that were shown at least once are tracked, so onBack resets just those.
        if (signatureLayout !in electronicSignatureLayouts) electronicSignatureLayouts.add(signatureLayout)
        currentLayout = signatureLayout
        // Runs on every selection; registering the same listener again changes nothing.
        signatureLayout.setListener(this)
    }

    fun notifySignatureTabActive(typingLayout: TypingElectronicSignatureLayout, isActive: Boolean) {
        typingLayout.setKeyboardVisible(isActive)
    }

    /** Fades the container in and moves the layout into it, taking it out of any previous parent. */
    private fun showLayoutInContainer(container: LinearLayout, layout: ElectronicSignatureLayout) {
        // The early return skips a second fade when the update block runs again with the layout
        // already in place.
        if (layout.parent === container) return
        animateSignatureContainerViews(container)
        container.removeAllViews()
        (layout.parent as? ViewGroup)?.removeView(layout)
        container.addView(layout, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun animateSignatureContainerViews(container: LinearLayout) {
        // Fades the container from transparent to fully opaque over CONTAINER_FADE_DURATION_MS,
        // which is 200 ms.
        container.alpha = 0f
        container.animate().alpha(1f).setDuration(CONTAINER_FADE_DURATION_MS).start()
    }

    fun showAddNewSignatureContainer() {
        isAddNewSignatureOpened.value = true
    }

    /** From the panel goes back to the saved signatures; everywhere else closes the dialog. */
    fun onBack() {
        // For example, with the panel open over two saved signatures, shouldShowCloseButton is
        // false, so the panel resets and the list returns. With zero saved signatures, the dialog
        // closes instead.
        if (shouldShowCloseButton) {
            onDismiss()
            return
        }
        // Reset runs before the panel closes, so reopening the panel starts every mode empty.
        electronicSignatureLayouts.forEach { it.reset() }
        isAddNewSignatureOpened.value = false
    }

    private fun onSignatureEvent(event: SignatureEvent) {
        // The when matches each of the three SignatureEvent cases: checked items replace
        // checkedSignatureList, the cleared event resets the request flag, and a pick goes to the
        // listener.
        when (event) {
            is SignatureEvent.OnCheckedItemsChanged -> checkedSignatureList = event.signatures.toList()
            // The clear request was handled, so the checked items are not cleared again.
            SignatureEvent.OnCheckedItemsCleared -> shouldClearCheckedItems = false
            is SignatureEvent.OnSignaturePicked -> layoutListener?.onSignaturePicked(event.signature)
        }
    }

    private fun deleteCheckedSignatures() {
        // Without a listener nothing is deleted, not even from the local list.
        val listener = layoutListener ?: return
        if (checkedSignatureList.isEmpty()) return
        // A copy, so the list handed to the listener does not follow later changes of
        // checkedSignatureList.
        val deleted = ArrayList(checkedSignatureList)
        listener.onSignaturesDeleted(deleted)
        // Removal compares signatures by equality through a set; a new list is assigned, which
        // recomposes SignatureList.
        signatureList = signatureList - deleted.toSet()
        updateSignatureList()
    }

    /** Drops the checks after the list changed. */
    fun updateSignatureList() {
        // Emptying the checked list brings the add button back straight away, before SignatureList
        // has cleared its own checks.
        checkedSignatureList = emptyList()
        shouldClearCheckedItems = true
    }

    override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData) {
        // A later report overwrites an earlier one; only the most recent signature id is kept.
        collectedUiData = signature.id to signatureUiData
    }

    /**
     * A drawn signature gets the UI data collected for it as biometric data. The signature is kept
     * in the list when it is to be saved, and then picked.
     */
    override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
        // The data is used only when the ids match; for example, data stored for id 5 and a
        // created signature with id 7 give null. The data is cleared in either case, so it is used
        // at most once.
        val uiData = collectedUiData?.takeIf { it.first == signature.id }?.second
        collectedUiData = null
        val created = signature.withUiData(uiData)
        val strategy = signatureOptions.signatureSavingStrategy
        // ALWAYS_SAVE saves every new signature, and SAVE_IF_SELECTED saves only when the chip was
        // selected; any other strategy keeps the signature out of the list.
        if (strategy == SignatureSavingStrategy.ALWAYS_SAVE || (strategy == SignatureSavingStrategy.SAVE_IF_SELECTED && saveSignature)) {
            signatureList = signatureList + created
            layoutListener?.onSignatureSaved(created)
        }
        // The pick is reported in every case, after any save, and ElectronicSignatureDialog closes
        // on it.
        layoutListener?.onSignaturePicked(created)
    }

    private companion object {
        /**
         * The fade-in length in milliseconds, used by animateSignatureContainerViews.
         */
        const val CONTAINER_FADE_DURATION_MS = 200L
    }
}
