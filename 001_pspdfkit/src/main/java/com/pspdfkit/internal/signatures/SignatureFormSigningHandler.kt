package com.pspdfkit.internal.signatures

import android.graphics.PointF
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import kotlin.math.abs

/**
 * Signs signature form fields on behalf of the fragment whose document view holds it.
 */
class SignatureFormSigningHandler(private val fragment: PdfFragment) : SignatureDialogListener {

    /** The field being signed while the signature dialog is open. */
    private var formElement: SignatureFormElement? = null

    /** Opens the signature dialog for the tapped field; the picked signature is put into the field's box. */
    fun onSignatureFormElementTapped(formElement: SignatureFormElement) {
        this.formElement = formElement
        val configuration = fragment.configuration
        val options = ElectronicSignatureOptions.Builder()
            .signatureSavingStrategy(configuration.signatureSavingStrategy)
            .signatureColorOptions(configuration.signatureColorOptions)
            .signatureCreationModes(configuration.signatureCreationModes)
            .build()
        ElectronicSignatureDialog.show(fragment.parentFragmentManager, options, emptyList(), this)
    }

    override fun onSignaturePicked(signature: Signature) {
        val formElement = formElement ?: return
        this.formElement = null
        val document = fragment.document ?: return
        val box = formElement.annotation.boundingBox
        val annotation = SignatureAnnotationModeHandler.createSignatureAnnotation(
            signature, formElement.annotation.pageIndex, PointF(box.centerX(), box.centerY()), abs(box.width()), abs(box.height()),
        ) ?: return
        document.annotationProvider.addAnnotationToPage(annotation)
        fragment.notifyAnnotationHasChanged(annotation)
    }

    override fun onSignaturesDeleted(signatures: List<Signature>) {
        // Signatures are not stored for form fields.
    }
}
