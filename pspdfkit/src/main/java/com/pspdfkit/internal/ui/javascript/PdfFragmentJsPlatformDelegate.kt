/*
 * Backs document scripts with a PdfFragment: alerts become an AlertDialog, page calls map to the
 * fragment's page index, URLs run as a UriAction, and mail shares a flattened copy through
 * MailToDocumentSharingController. Button icon import looks up the widget asynchronously, opens an
 * intent chooser, then decodes the picked image and sets it on the push button. Rx subscriptions
 * share one CompositeDisposable that onDestroy clears, and the two import fields hold the pending
 * target until a picker callback resets them.
 */
package com.pspdfkit.internal.ui.javascript

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Platform specific document scripts delegate for Android's PdfFragment.
 */
@StabilityInferred(parameters = 0)
internal open class PdfFragmentJsPlatformDelegate(val fragment: PdfFragment) : JsPlatformDelegate {

    /**
     * Holds the annotation lookup and bitmap decoding subscriptions; onDestroy clears it so their
     * callbacks stop reaching the fragment.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only after a push button widget is found; reset when the picker reports a pick, a cancel
     * or an unknown error.
     */
    private var importButtonIconFormElement: PushButtonFormElement? = null
    private var importButtonIconWidgetAnnotation: WidgetAnnotation? = null

    /**
     * Replaced with a new holder on each import request that finds a push button.
     */
    private var intentChooserPickerHolder: IntentChooserPickerHolder? = null

    override fun showAlert(title: String, message: String): JsAlertResult {
        val context = fragment.context
        // Without a context no dialog can be built, so the script gets CANCEL; otherwise it gets
        // OK as soon as the dialog shows, before the user dismisses it.
        if (context == null) return JsAlertResult.CANCEL

        val dialog = AlertDialog.Builder(fragment.context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(LocalizationUtils.getString(fragment.requireContext(), R.string.pspdf__ok)) { dialog, _ -> dialog.dismiss() }
            .setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter dismisses like the OK button; returning true consumes it, while other
                    // keys return false and keep their default handling.
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            }
            .create()

        dialog.show()
        return JsAlertResult.OK
    }

    override fun getPageNumber(): Int {
        // Returned as the fragment's page index with no offset applied.
        return fragment.pageIndex
    }

    override fun setPageNumber(pageNumber: Int): Boolean {
        // Always returns true; no range check is done here.
        fragment.setPageIndex(pageNumber, true)
        return true
    }

    override fun launchUrl(url: String): Boolean {
        // The URL runs through the fragment's action handling, as a link's URI action would.
        fragment.executeAction(UriAction(url))
        return true
    }

    override fun mailDocument(jsMailParams: JsMailParams): Boolean {
        val document = fragment.document
        val activity = fragment.activity

        // False tells the script no mail was started, because there is nothing to share or no
        // activity to launch from.
        if (document == null || activity == null) return false

        val documentSharingController = MailToDocumentSharingController(activity, jsMailParams)
        // Flattening makes annotations part of the shared copy's page content.
        val processingMode = PdfProcessorTask.AnnotationProcessingMode.FLATTEN
        DocumentSharingManager.shareDocument(documentSharingController, document, SharingOptions(processingMode))

        return true
    }

    fun onResume() {
        val features = Modules.getFeatures()
        if (features.hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS).not()) return
    }

    fun onDestroy() {
        disposables.clear()
    }

    override fun importButtonIcon(pageIndex: Int, widgetAnnotationId: Int): Boolean {
        val features = Modules.getFeatures()
        // Without the ACRO_FORMS license feature the request is refused.
        if (features.hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS).not()) return false

        val document = fragment.document ?: return false
        val context = fragment.context ?: return false

        // Keeps the first annotation on the page whose object number equals widgetAnnotationId,
        // e.g. id 12 selects the annotation with objectNumber 12; if none matches nothing happens,
        // yet true is still returned.
        val disposable = document
            .annotationProvider
            .getAnnotationsAsync(pageIndex)
            .flatMapIterable { it }
            .filter { it.objectNumber == widgetAnnotationId }
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { widgetAnnotation ->
                // Validate annotation is a widget
                if (widgetAnnotation !is WidgetAnnotation) return@subscribe
                // Only a widget whose form element is a push button can take an icon.
                val containerFormElement = widgetAnnotation.formElement
                // Validate form field button type
                if (containerFormElement !is PushButtonFormElement) {
                    PdfLog.e(
                        "PSPDFKit.JavaScript",
                        "Can't import button icon: importButtonIcon action works only on push buttons.",
                    )
                    return@subscribe
                }

                importButtonIconWidgetAnnotation = widgetAnnotation
                importButtonIconFormElement = containerFormElement

                val fragmentManager = fragment.parentFragmentManager
                intentChooserPickerHolder = IntentChooserPickerHolder(fragmentManager).apply {
                    // The listener captures the element and annotation directly, so decoding does
                    // not depend on the fields.
                    setOnImagePickedListener(getImagePickedListener(context, containerFormElement, widgetAnnotation))
                    startIntentChooser()
                }
            }

        disposables.add(disposable)
        return true
    }

    private fun getImagePickedListener(
        context: Context,
        containerFormElement: PushButtonFormElement,
        widgetAnnotation: WidgetAnnotation,
    ) = object : IntentChooserImagePickerFragment.OnImagePickedListener {
        override fun onImagePicked(imageUri: Uri) {
            // Clears the pending target before decoding begins.
            finishImportButtonIconAction()

            val disposable = BitmapUtils.decodeBitmapAsync(context, imageUri)
                .doFinally { ImagePicker.deleteTemporaryFile(context, imageUri) }
                .subscribe(
                    {
                        containerFormElement.setBitmap(it)
                        // Tells the fragment the widget changed so the new icon is shown.
                        fragment.notifyAnnotationHasChanged(widgetAnnotation)
                    },
                    {
                        PdfLog.e("PSPDFKit.JavaScript", it, "Can't import button icon: Bitmap decoding failed.")
                    },
                )

            disposables.add(disposable)
        }

        override fun onImagePickerCancelled() {
            finishImportButtonIconAction()
        }

        override fun onImagePickerUnknownError() {
            finishImportButtonIconAction()
        }

        // No-op.
        override fun onCameraPermissionDeclined(permanent: Boolean) = Unit
    }

    /**
     * Called from each picker outcome except a declined camera permission.
     */
    private fun finishImportButtonIconAction() {
        importButtonIconFormElement = null
        importButtonIconWidgetAnnotation = null
    }
}
