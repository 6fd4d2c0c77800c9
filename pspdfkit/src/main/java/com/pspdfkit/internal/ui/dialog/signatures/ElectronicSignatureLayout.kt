package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature

/** Receives the signatures created in an electronic signature layout. */
internal interface ElectronicSignatureLayoutListener {
    /** Reports how the signature was entered; when reported, this comes before [onSignatureCreated]. */
    fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData)

    fun onSignatureCreated(signature: Signature, saveSignature: Boolean)
}

/** One way of creating an electronic signature (draw, type or image), shown as a tab of the dialog. */
internal abstract class ElectronicSignatureLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var electronicSignatureLayoutListener: ElectronicSignatureLayoutListener? = null
        private set

    /** The drawing canvas of this layout, if it has one. */
    abstract val canvasView: SignatureCanvasView?

    fun setListener(listener: ElectronicSignatureLayoutListener?) {
        electronicSignatureLayoutListener = listener
    }

    /** Drops what was entered, so the layout starts over. */
    open fun reset() {
        canvasView?.clearCanvas()
    }
}

/** A drawn signature without biometric data gets [uiData] as such; other signatures stay as they are. */
internal fun Signature.withUiData(uiData: BiometricSignatureData?): Signature =
    if (uiData != null && annotationType == AnnotationType.INK && biometricData == null) {
        Signature.create(inkColor, lineWidth, lines, signerIdentifier, uiData, signatureDrawWidthRatio)
    } else {
        this
    }
