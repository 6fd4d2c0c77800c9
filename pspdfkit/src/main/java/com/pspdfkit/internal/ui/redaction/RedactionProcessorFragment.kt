/*
 * Applies the document's marked redactions in a headless fragment while a progress dialog is
 * shown, either writing a redacted copy to a target URI or saving the document in place. The
 * companion sets the document and the optional URI on a new instance before adding it under a tag,
 * and onCreate uses the URI to pick a path. Work runs on RxJava background schedulers. UI updates
 * wait on a BehaviorSubject that turns true when onStart finds a PdfUi and false in onStop. Each
 * path ends by showing the result or an error in that PdfUi, then removing the fragment.
 */
package com.pspdfkit.internal.ui.redaction

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.FileNotFoundException

internal class RedactionProcessorFragment : Fragment() {

    /**
     * A BehaviorSubject replays its latest value, so handlers that subscribe after onStart see
     * true at once, while those that subscribe while stopped wait for the next onStart.
     */
    private val hasPdfUiSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var currentPdfUi: PdfUi? = null
    private var hostingActivity: Activity? = null

    private val progressDialog = DocumentEditorProgressDialog()

    private var document: InternalPdfDocument? = null
    private var targetUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps its document and targetUri across configuration changes, and
        // onCreate is not called again, so the redaction is not started a second time.
        retainInstance = true

        // The document is only set through showRedactionFragment; an instance created any other
        // way has none and removes itself.
        val doc = document ?: run {
            removeFromActivity()
            return
        }

        // A non-null targetUri means write to a new file; null means save into the current
        // document.
        val outputFileUri = targetUri
        if (outputFileUri != null) {
            performRedactionToNewFile(doc, outputFileUri)
        } else {
            performRedactionInCurrentDocument(doc)
        }
    }

    private fun performRedactionToNewFile(document: PdfDocument, outputFileUri: Uri) {
        // defer opens the output stream only on subscription, which runs on the io scheduler, and
        // turns a FileNotFoundException into an error signal instead of a throw.
        Completable.defer {
            val documentFileOutputStream = try {
                requireContext().contentResolver.openOutputStream(outputFileUri, "w")
            } catch (ex: FileNotFoundException) {
                return@defer Completable.error(ex)
            }

            val task = PdfProcessorTask.fromDocument(document).applyRedactions()

            documentFileOutputStream?.let { outputStream ->
                PdfProcessor.processDocumentAsync(task, outputStream).lastOrError().ignoreElement()
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                showDocumentInNewTab(document, outputFileUri)
            }, { error ->
                PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                showErrorDialog()
            })
    }

    private fun showDocumentInNewTab(document: PdfDocument, uri: Uri) {
        // Only the first true value passes, so the tab is added on the main thread and only while
        // a PdfUi is started; if the stream completes without true, the completion branch still
        // removes the fragment.
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val pdfUi = currentPdfUi
                if (it && pdfUi != null) {
                    // The descriptor reuses the source document's password.
                    val descriptor = DocumentDescriptor.fromUri(uri, document.documentSource.password)
                    pdfUi.documentCoordinator.addDocument(descriptor)
                    // The copy is added as a document and then made visible, which switches the UI
                    // to it.
                    pdfUi.documentCoordinator.setVisibleDocument(descriptor)
                }
                removeFromActivity()
            }, { error ->
                PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                showErrorDialog()
            }, {
                removeFromActivity()
            })
    }

    private fun performRedactionInCurrentDocument(document: InternalPdfDocument) {
        // Applying redactions in the default save options makes the save write them into the
        // existing document sources.
        val options = document.getDefaultDocumentSaveOptions(false).apply {
            applyRedactions = true
        }

        document.saveAsync(options)
            .flatMap {
                // The saved sources are opened again, so the UI gets a fresh document instance.
                PdfDocumentLoader.openDocumentsAsync(requireContext(), document.documentSources)
            }
            .flatMap {
                // Cached page bitmaps for the new document are invalidated before it is emitted,
                // so its pages are rendered afresh.
                Modules.getBitmapCache().invalidateForDocument(it)
                    .andThen(Single.just(it))
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                reopenDocument(it as InternalPdfDocument)
            }, { error ->
                PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                showErrorDialog()
            })
    }

    private fun reopenDocument(document: InternalPdfDocument) {
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val pdfUi = currentPdfUi
                if (it && pdfUi != null) {
                    // The page index is read before the document is replaced and restored
                    // afterwards, keeping the user on the same page.
                    val pageIndex = pdfUi.pageIndex

                    val descriptor = DocumentDescriptor.fromDocument(document)
                    pdfUi.documentCoordinator.setDocument(descriptor)
                    pdfUi.pageIndex = pageIndex
                }
                removeFromActivity()
            }, { error ->
                PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                showErrorDialog()
            }, {
                removeFromActivity()
            })
    }

    private fun removeFromActivity(dismissDialog: Boolean = true) {
        // Clearing these fields drops the references, and onStart then treats the work as
        // finished.
        document = null
        targetUri = null
        // The removal is only committed while the fragment is still added to a FragmentManager.
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        if (dismissDialog) {
            progressDialog.dismiss()
        }
    }

    private fun showErrorDialog() {
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val pdfUi = currentPdfUi
                val context = hostingActivity
                // The message needs both a started PdfUi and the hosting activity. Otherwise the
                // fragment is removed without one.
                if (it && pdfUi != null && context != null) {
                    progressDialog.showErrorDialog(context, R.string.pspdf__redaction_apply_dialog_failed)
                }
                // false leaves the dialog alone, so the error just shown is not dismissed with the
                // fragment.
                removeFromActivity(false)
            }, {
                removeFromActivity()
            }, {
                removeFromActivity()
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment has no layout of its own; the progress dialog is shown here and the default
        // view is returned.
        progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // The host is assumed to be a FragmentActivity.
        val activity = context as FragmentActivity
        hostingActivity = activity

        if (activity is PdfActivity) {
            currentPdfUi = activity
            hasPdfUiSubject.onNext(true)
        }

        if (currentPdfUi == null) {
            // When the host is not a PdfActivity, the first PdfUiFragment in the activity's
            // fragment manager is used. first throws if there is none.
            currentPdfUi = activity.supportFragmentManager.fragments.first { it is PdfUiFragment } as PdfUi
            hasPdfUiSubject.onNext(true)
        }

        // If the work finished while the fragment was stopped, its document is already null, so on
        // restart it removes itself.
        document ?: run {
            removeFromActivity()
            return
        }
    }

    override fun onStop() {
        super.onStop()
        // Emitting false holds results back until the next start, and clearing the references
        // stops the stopped activity from being held.
        hasPdfUiSubject.onNext(false)
        currentPdfUi = null
        hostingActivity = null
    }

    companion object {
        private const val FRAGMENT_TAG = "RedactionProcessorFragment"

        /**
         * Shows the redaction fragment that will redact all marked redactions and store the result in new file.
         *
         * @param activity Currently active activity.
         * @param document Document to be redacted.
         * @param targetUri Target URI to store result to.
         */
        fun showForRedactingToNewDocument(activity: AppCompatActivity, document: InternalPdfDocument, targetUri: Uri) {
            showRedactionFragment(activity, document, targetUri)
        }

        /**
         * Shows the redaction fragment that will redact all marked redactions and store the result in file
         * that the document was opened from.
         *
         * @param activity Currently active activity.
         * @param document Document to be redacted.
         */
        fun showForOverwritingDocument(activity: AppCompatActivity, document: InternalPdfDocument) {
            showRedactionFragment(activity, document)
        }

        private fun showRedactionFragment(activity: AppCompatActivity, document: InternalPdfDocument, outputFileUri: Uri? = null) {
            // The tag lookup means a second request made while one is still attached is ignored.
            if (isRedactionOngoing(activity)) {
                return
            }
            val redactionFragment = RedactionProcessorFragment()
            redactionFragment.document = document
            redactionFragment.targetUri = outputFileUri
            // The fields are assigned before the commit, so onCreate sees them.
            activity.supportFragmentManager.beginTransaction().add(redactionFragment, FRAGMENT_TAG).commit()
        }

        private fun isRedactionOngoing(activity: AppCompatActivity): Boolean {
            return activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null
        }
    }
}
