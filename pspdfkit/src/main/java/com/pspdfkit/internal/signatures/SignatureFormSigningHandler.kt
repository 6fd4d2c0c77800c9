/*
 * Tapping a field either shows a signed field's signature or opens a signature dialog, with this
 * handler as its listener. Signed fields open an info dialog at once. Their signature is validated
 * on the I/O scheduler, and the result is applied to the dialog on the main thread. For unsigned
 * fields the tapped element is kept as pending state before the dialog opens. onSignaturePicked
 * consumes that pending element once and places the picked signature as an annotation in its box.
 * Saved and deleted signatures go to the lazily created signature storage, which is also where the
 * dialog's list of saved signatures comes from.
 */
package com.pspdfkit.internal.signatures

import android.graphics.PointF
import androidx.appcompat.app.AppCompatDialog
import com.pspdfkit.R
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.db.signatures.SignatureStorage
import com.pspdfkit.internal.jni.NativeDocumentSignatureValidator
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog
import com.pspdfkit.internal.ui.dialog.signatures.SignatureInfoDialogLayout
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.ValidationStatus
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.ui.signatures.SignatureOptions
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.text.DateFormat
import kotlin.math.abs

/**
 * Signs signature form fields on behalf of the fragment whose document view holds it, and shows
 * the signature of signed ones.
 */
class SignatureFormSigningHandler(private val fragment: PdfFragment) : SignatureDialogListener {

    /** The field being signed while the signature dialog is open. */
    private var formElement: SignatureFormElement? = null

    /** The signatures the user saved, offered by the signature dialog. */
    private val signatureStorage by lazy { SignatureStorage(fragment.requireContext()) }

    /**
     * Shows the signature of a signed field. On an unsigned one opens what the license offers:
     * the signature dialog, or the legacy signature picker; the picked signature is put into the
     * field's box. Without either nothing opens.
     */
    fun onSignatureFormElementTapped(formElement: SignatureFormElement) {
        // Signed fields are only shown; they are never sent through the signing dialog again.
        if (formElement.isSigned) {
            showSignatureInfo(formElement)
            return
        }
        // The electronic signature component is checked first, so when both are available it wins
        // over legacy signatures.
        val features = Modules.getFeatures()
        val configuration = fragment.configuration
        if (features.isElectronicSignatureComponentAvailable()) {
            // The field must be stored before the dialog opens, because onSignaturePicked reads
            // it. A later tap replaces it.
            this.formElement = formElement
            val options = ElectronicSignatureOptions.Builder()
                .signatureSavingStrategy(configuration.signatureSavingStrategy)
                .signatureColorOptions(configuration.signatureColorOptions)
                .signatureCreationModes(configuration.signatureCreationModes)
                .build()
            // Reading signatureStorage creates the storage on first use, which calls
            // requireContext and so needs the fragment attached.
            ElectronicSignatureDialog.show(fragment.parentFragmentManager, options, signatureStorage.signatures, this)
        } else if (features.isUsingLegacySignatures()) {
            this.formElement = formElement
            val options = SignatureOptions.Builder()
                .signaturePickerOrientation(configuration.signaturePickerOrientation)
                .signatureSavingStrategy(configuration.signatureSavingStrategy)
                .signatureCertificateSelectionMode(configuration.signatureCertificateSelectionMode)
                .build()
            // The legacy branch opens the same dialog, but with the picker orientation and
            // certificate selection mode instead of the color and creation-mode settings.
            ElectronicSignatureDialog.show(fragment.parentFragmentManager, options, signatureStorage.signatures, this)
        }
    }

    /** Shows the signature info dialog; the signature is validated against the trusted certificates meanwhile. */
    private fun showSignatureInfo(formElement: SignatureFormElement) {
        // The dialog is shown before validation starts, and its layout is filled in only when the
        // result or an error arrives.
        val context = fragment.requireContext()
        val dialog = AppCompatDialog(context)
        val layout = SignatureInfoDialogLayout(context) { dialog.dismiss() }
        dialog.setContentView(layout)
        dialog.show()
        val nativeFormField = formElement.formField.internal.nativeFormField
        // Validation checks the field's native form field against the trusted key store on an I/O
        // thread at normal priority. observeOn returns to the main thread because the callbacks
        // touch views.
        Single.fromCallable { NativeDocumentSignatureValidator.validateSignature(nativeFormField, TrustedKeyStore.toNativeKeystore()) }
            .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                layout.setStatus(ValidationStatus.valueOf(result.status.name))
                // A missing signing date or signer name becomes an empty string, so the summary
                // string is still formatted.
                val signingDate = result.signingDate?.let { DateFormat.getDateTimeInstance().format(it) }.orEmpty()
                layout.setSummary(context.getString(R.string.pspdf__signature_info_summary, result.signerName.orEmpty(), signingDate))
                layout.showContent()
            }, { throwable ->
                PdfLog.e(LOG_TAG, throwable, "Can't validate the signature of %s.", formElement.fullyQualifiedName)
                // Any validation failure is logged with the field's fully qualified name, and the
                // layout shows its error state instead of content.
                layout.showValidationError()
            })
    }

    /**
     * Places the picked signature as a new annotation over the pending field.
     */
    override fun onSignaturePicked(signature: Signature) {
        // The pending field is cleared before the document check, so a pick with no document still
        // drops it. A second pick without a new tap does nothing.
        val formElement = formElement ?: return
        this.formElement = null
        val document = fragment.document ?: return
        // The box may have top above bottom, which makes width or height negative, hence abs. For
        // left 100, right 300, top 500, bottom 400, the center is (200, 450), the width 200 and
        // the height abs(-100) = 100.
        val box = formElement.annotation.boundingBox
        val annotation = SignatureAnnotationModeHandler.createSignatureAnnotation(
            signature, formElement.annotation.pageIndex, PointF(box.centerX(), box.centerY()), abs(box.width()), abs(box.height()),
        ) ?: return
        document.annotationProvider.addAnnotationToPage(annotation)
        // The fragment is told about the annotation only after it has been added to the page.
        fragment.notifyAnnotationHasChanged(annotation)
    }

    /**
     * Persists a signature the user chose to keep, so later dialogs offer it.
     */
    override fun onSignatureSaved(signature: Signature) {
        signatureStorage.addSignature(signature)
    }

    /**
     * Drops the signatures the user deleted in the dialog from storage.
     */
    override fun onSignaturesDeleted(signatures: List<Signature>) {
        signatureStorage.removeSignatures(signatures)
    }

    private companion object {
        /**
         * Tag for the validation-failure log entries.
         */
        const val LOG_TAG = "PSPDFKit.Signatures"
    }
}
