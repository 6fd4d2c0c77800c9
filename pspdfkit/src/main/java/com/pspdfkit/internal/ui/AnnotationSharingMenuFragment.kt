/*
 * Picks what to share from the annotation's kind and hands it to the system chooser. A file
 * annotation's embedded file is prepared by the sharing processor and passed to the default
 * embedded-file sharing controller. A stamp's bitmap is written as a PNG on the IO scheduler and
 * sent as a stream with a read grant. Any other annotation with non-empty contents sends that
 * text. At most one preparation is pending at a time: it is held in fileDisposable, and both a new
 * call and dismiss cancel it.
 */
package com.pspdfkit.internal.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController
import com.pspdfkit.document.sharing.DocumentSharingProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * Shares the content of an annotation through the system share menu: the embedded file of a file
 * annotation, the image of a stamp, otherwise the annotation's text.
 */
internal class AnnotationSharingMenuFragment private constructor(
    private val context: Context,
    private val annotation: Annotation,
) {
    /** Preparation of a file that is not shared yet. */
    private var fileDisposable: Disposable? = null

    fun showDefaultShareMenu() {
        // Cancels a preparation left from an earlier call, so a late result from it can't open a
        // second chooser.
        dismiss()
        val file = (annotation as? FileAnnotation)?.file
        if (file != null) {
            val sharingController = DefaultEmbeddedFileSharingController(context)
            // Only the result is moved to the main thread, where the controller is called with the
            // prepared URI; a failure is logged and no menu opens.
            fileDisposable = DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(context, file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { uri -> sharingController.onDocumentPrepared(uri) },
                    { error -> PdfLog.e(LOG_TAG, error, "Could not prepare the embedded file for sharing.") },
                )
            return
        }
        val bitmap = (annotation as? StampAnnotation)?.bitmap
        if (bitmap != null) {
            // Writing the PNG is file I/O, so it runs on the IO scheduler; the chooser is started
            // back on the main thread.
            fileDisposable = Single.fromCallable { writeImageForSharing(bitmap) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { uri ->
                        val intent = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The read grant added to the intent lets the chosen app open the content
                        // URI that the sharing provider serves.
                        context.startActivity(Intent.createChooser(intent, null))
                    },
                    { error -> PdfLog.e(LOG_TAG, error, "Could not prepare the image for sharing.") },
                )
            return
        }
        // An annotation without a file or bitmap, and with null or empty contents, opens no menu
        // at all.
        val text = annotation.contents?.takeIf { it.isNotEmpty() } ?: return
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /** Writes the image as a PNG file that the sharing provider serves. */
    private fun writeImageForSharing(bitmap: Bitmap): Uri {
        // createTempFile adds a generated part between prefix and suffix, so repeated shares don't
        // overwrite earlier images; the file goes into the provider's shared directory so
        // getUriForFile can serve it.
        val file = File.createTempFile("image", ".png", DocumentSharingProvider.getSharedFileDirectory(context))
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even when
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return DocumentSharingProvider.getUriForFile(context, file)
    }

    /** Stops sharing a file that is still being prepared. */
    fun dismiss() {
        // Disposing drops the pending result, so no chooser opens for a dismissed menu; the text
        // path keeps nothing to dispose.
        fileDisposable?.dispose()
        fileDisposable = null
    }

    companion object {
        private const val LOG_TAG = "Annotations.Sharing"

        /**
         * requireContext throws while the fragment isn't attached, so create must be called on an
         * attached fragment.
         */
        fun create(fragment: PdfFragment, annotation: Annotation) =
            AnnotationSharingMenuFragment(fragment.requireContext(), annotation)
    }
}
