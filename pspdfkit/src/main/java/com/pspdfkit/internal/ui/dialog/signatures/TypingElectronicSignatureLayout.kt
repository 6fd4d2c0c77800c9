/*
 * Builds the typing tab of the electronic signature dialog: a text field drawn in a chosen font
 * and ink color, a row of colors, an optional save check box, an accept button and a list of fonts
 * that preview the typed text. The text field is a single TypingElectronicSignatureCanvasView
 * created once and handed to Compose. Its text is copied into typedSignature so the accept button
 * and the font previews recompose. Accepting renders the text to a bitmap signature off the main
 * thread and, back on it, reports UI data and then the created signature to the layout listener. A
 * pending rendering is disposed when a new one starts or when the view leaves the window.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.doAfterTextChanged
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.FontList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SaveSignature
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Creates a signature from typed text in one of the signature fonts and one of the ink colors. */
@SuppressLint("ViewConstructor")
internal class TypingElectronicSignatureLayout(context: Context, signatureOptions: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context) {

    /**
     * Created here rather than in the AndroidView factory, so reset, keyboard and rendering calls
     * all reach the one instance on screen.
     */
    internal val typingElectronicSignatureCanvasView = TypingElectronicSignatureCanvasView(context)

    /** The typed text, shared with the font list so each font previews it. */
    internal val typedSignature: MutableState<String> = mutableStateOf("")

    /** Whether the user chose to save the signature. */
    private val isSaveSignatureChipSelected = mutableStateOf(false)

    /**
     * Starts with the first configured color. It is kept as state so the font previews pick up
     * later changes.
     */
    private val inkColor = mutableIntStateOf(signatureOptions.signatureColorOptions.option1(context))

    /**
     * The fonts offered in the list; the first one is preselected in createContentView.
     */
    private val fonts = listOf(
        Font("Cursive", Typeface.create("cursive", Typeface.NORMAL)),
        Font("Casual", Typeface.create("casual", Typeface.NORMAL)),
        Font("Serif Italic", Typeface.create(Typeface.SERIF, Typeface.ITALIC)),
        Font("Sans Serif", Typeface.SANS_SERIF),
    )

    /**
     * The rendering in flight, if any.
     */
    private var signatureCreation: Disposable? = null

    /**
     * This tab draws no strokes, so it has no drawing canvas.
     */
    override val canvasView: SignatureCanvasView? = null

    init {
        addView(createContentView(signatureOptions), LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    // Built outside init: the compose compiler can't capture locals of an initializer in a composable lambda.
    private fun createContentView(signatureOptions: ElectronicSignatureOptions): ComposeView {
        // Font and color are applied before the content is shown, so the field never appears in
        // the default typeface or text color.
        typingElectronicSignatureCanvasView.selectedFont = fonts.first()
        typingElectronicSignatureCanvasView.setInkColor(inkColor.intValue)
        // Every edit, including reset, is copied into typedSignature; e.g. clearing the text hides
        // the accept button again.
        typingElectronicSignatureCanvasView.doAfterTextChanged { typedSignature.value = it?.toString().orEmpty() }
        // The check box only appears for SAVE_IF_SELECTED; with any other strategy its flag stays
        // false.
        val isSaveChipVisible = signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED
        return createComposeView(context).apply {
            setContent {
                Column(modifier = Modifier.fillMaxSize()) {
                    // This box and the font list each take weight 1, so they split the height
                    // evenly.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(colorResource(R.color.pspdf__color_white)),
                    ) {
                        AndroidView(
                            factory = { typingElectronicSignatureCanvasView },
                            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                        )
                        Row(modifier = Modifier.align(Alignment.BottomStart), verticalAlignment = Alignment.CenterVertically) {
                            AndroidView(
                                factory = {
                                    ElectronicSignatureControllerView(it).apply {
                                        // A color pick updates both the shared state, which
                                        // recolors the font previews, and the field itself.
                                        setListener { color ->
                                            inkColor.intValue = color
                                            typingElectronicSignatureCanvasView.setInkColor(color)
                                        }
                                        initColorButtons(signatureOptions.signatureColorOptions)
                                        setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                        // Marks the current ink color as the selected one.
                                        setCurrentlySelectedColor(inkColor.intValue)
                                    }
                                },
                            )
                            SaveSignature(
                                isSaveChipVisible = isSaveChipVisible,
                                isSaveChipSelected = isSaveSignatureChipSelected.value,
                                onSignatureSaveStateChange = { isSaveSignatureChipSelected.value = it },
                            )
                        }
                        // Called with its package so the plain AnimatedVisibility is used, not the
                        // ColumnScope version that the enclosing Column would otherwise resolve
                        // to. The button shows only for non-blank text, which matches the
                        // rendering's requirement that the trimmed text is not empty.
                        androidx.compose.animation.AnimatedVisibility(
                            visible = typedSignature.value.isNotBlank(),
                            modifier = Modifier.align(Alignment.BottomEnd),
                        ) {
                            SignaturesFab(
                                modifier = Modifier.padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                                icon = R.drawable.pspdf__ic_done,
                                tint = colorResource(R.color.pspdf__color_black),
                                backgroundColor = colorResource(R.color.pspdf__color_teal),
                                elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                                onClick = { onAcceptSignatureClick() },
                            )
                        }
                    }
                    // Each font row previews the current text in the current ink color; picking a
                    // row sets the field's typeface.
                    FontList(
                        fonts = fonts,
                        onFontSelected = { typingElectronicSignatureCanvasView.selectedFont = it },
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        fontColor = inkColor.intValue,
                        typedSignature = typedSignature.value,
                    )
                }
            }
        }
    }

    /**
     * Renders the typed text in the background. Nothing happens without a listener; UI data is
     * reported before creation and the save flag is read when the signature is ready. A failed
     * rendering is only logged.
     */
    private fun onAcceptSignatureClick() {
        // A new tap cancels a rendering that is still running, so only the latest one reports.
        signatureCreation?.dispose()
        // The bitmap work runs on the computation scheduler, and the result is delivered on the
        // main thread, where the listeners change UI state.
        signatureCreation = typingElectronicSignatureCanvasView.getCurrentlyTypedSignature()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ signature ->
                electronicSignatureLayoutListener?.let {
                    // UI data is reported first because the receiver stores it under the
                    // signature's id and looks it up when onSignatureCreated arrives.
                    it.onSignatureUiDataCollected(signature, typingElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
                    // The save flag is read at this point, so a change made while the rendering
                    // ran still counts.
                    it.onSignatureCreated(signature, isSaveSignatureChipSelected.value)
                }
            }, { throwable ->
                PdfLog.e("PSPDFKit.ElectronicSignatures", throwable, "Can't import typed signature: Bitmap conversion failed.")
            })
    }

    /** Shows the keyboard for the text field while this tab is the active one and hides it otherwise. */
    fun setKeyboardVisible(visible: Boolean) {
        // Focus is requested first so that the keyboard opens for this field.
        if (visible) {
            typingElectronicSignatureCanvasView.requestFocus()
            KeyboardUtils.showKeyboard(typingElectronicSignatureCanvasView)
        } else {
            KeyboardUtils.hideKeyboard(typingElectronicSignatureCanvasView)
        }
    }

    override fun reset() {
        // Clearing the text also empties typedSignature through the text watcher.
        typingElectronicSignatureCanvasView.setText("")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending rendering so its callbacks don't run against a detached view.
        signatureCreation?.dispose()
    }
}
