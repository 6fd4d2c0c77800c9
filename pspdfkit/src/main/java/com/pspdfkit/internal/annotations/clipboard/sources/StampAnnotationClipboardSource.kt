package com.pspdfkit.internal.annotations.clipboard.sources

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.utils.PdfLog
import kotlin.math.max
import kotlin.math.min

/** Implements a [AnnotationClipboardSource] for stamp annotations, also for images on the system clipboard. */
class StampAnnotationClipboardSource : AnnotationClipboardSource {

    /** The image this source was made from, when it came from the system clipboard. */
    var imageFileUri: Uri? = null
        private set

    constructor(annotation: StampAnnotation) : super() {
        currentAnnotation = annotation
    }

    constructor(imageFileUri: Uri) : super() {
        this.imageFileUri = imageFileUri
        currentAnnotation = createAnnotationForImage(imageFileUri)
    }

    private fun createAnnotationForImage(uri: Uri): StampAnnotation? {
        val bitmap = try {
            ApplicationContextProvider.applicationContext.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            PdfLog.w(LOG_TAG, e, "Could not read the image on the clipboard.")
            null
        } ?: return null
        // The stamp gets the image's aspect ratio and is at most MAX_STAMP_SIZE points on its longer side.
        val scale = min(1f, MAX_STAMP_SIZE / max(bitmap.width, bitmap.height))
        return StampAnnotation(0, RectF(0f, bitmap.height * scale, bitmap.width * scale, 0f), bitmap)
    }

    private companion object {
        const val LOG_TAG = "Annotations.Clipboard"
        const val MAX_STAMP_SIZE = 200f
    }
}
