/*
 * Keeps an annotation's image in one of three forms: an in-memory Bitmap, compressed bytes, or the
 * ID of an image resource already stored on the native annotation. The bitmap and byte-array
 * constructors mark the resource as needing a sync and as modified. After the annotation syncs to
 * its native object, onAfterAnnotationSynchronizedToNativeObject compresses any pending data
 * through getBitmapData, passes it to the native resource manager, reads back the resource ID and
 * drops the temporary copies. getBitmap and hasBitmap check the temporary copies first and
 * otherwise query the native resource, which needs an attached annotation.
 */
package com.pspdfkit.internal.annotations.resources

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.providers.MemoryDataProvider
import com.pspdfkit.internal.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.ceil

/**
 * keepAspectRatio only has an effect when a Bitmap is synced; the ID and byte-array constructors
 * always leave it false.
 */
internal open class AnnotationBitmapResource constructor(
    /** The annotation this resource is associated with. */
    val annotation: Annotation,
    /** Whether to keep the aspect ratio of the given bitmap, or not. */
    private val keepAspectRatio: Boolean = false,
) : AnnotationResource() {

    /** The bitmap for this annotation. */
    var tmpStampBitmap: Bitmap? = null

    /** Compressed bitmap data. */
    var tmpCompressedStampBitmap: ByteArray? = null

    /** Resource ID for the stamp bitmap of this annotation. */
    var imageResourceId: String? = null

    @JvmOverloads
    constructor(annotation: Annotation, bitmap: Bitmap, keepAspectRatio: Boolean = false) : this(annotation, keepAspectRatio) {
        this.tmpStampBitmap = bitmap
        needsSyncingToCore = true
        isModified = true
    }

    /**
     * With only an ID, both flags stay false, so the sync callback does nothing until new data is
     * set.
     */
    constructor(annotation: Annotation, imageResourceId: String) : this(annotation) {
        this.imageResourceId = imageResourceId
    }

    constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation) {
        this.tmpCompressedStampBitmap = compressedBitmap
        needsSyncingToCore = true
        isModified = true
    }

    /** Retrieve the bitmap for this annotation. */
    fun getBitmap(): Bitmap? {
        if (tmpStampBitmap != null) {
            return tmpStampBitmap
        }
        val nativeAnnotation = annotation.getInternal().getNativeAnnotation()
        if (imageResourceId == null || !annotation.isAttached || nativeAnnotation == null) {
            return null
        } else {
            // The elvis re-reads the mutable property, because Kotlin cannot smart-cast a var
            // property after the earlier null check.
            val imageInformation = annotation.getInternal().getNativeResourceManager().getImageInformation(nativeAnnotation, imageResourceId ?: return null)
            if (imageInformation == null) {
                return null
            } else {
                // Without an original size, absolute rect sizes are used: a 120.4 by -80 rect
                // gives 120.4 by 80, which the next line rounds up to a 121 by 80 bitmap.
                val originalSize: Size = imageInformation.originalSize ?: Size(
                    abs(imageInformation.rect.width()),
                    abs(imageInformation.rect.height()),
                )
                val bitmap = Bitmap.createBitmap(ceil(originalSize.width).toInt(), ceil(originalSize.height).toInt(), Bitmap.Config.ARGB_8888)
                val result =
                    annotation.getInternal().getNativeResourceManager()
                        .getImageResource(nativeAnnotation, imageResourceId ?: return null, bitmap)
                if (result.hasError) {
                    PdfLog.e("PSPDFKit.Annotations", "Couldn't retrieve annotation bitmap: %s", result.errorString)
                    return null
                }
                // The bitmap's alpha flag follows the native image, and getBitmapData uses
                // hasAlpha to choose between PNG and JPEG.
                bitmap.setHasAlpha(imageInformation.hasAlpha)
                return bitmap
            }
        }
    }

    /** @see AnnotationResource.onAfterAnnotationSynchronizedToNativeObject
     */
    override fun onAfterAnnotationSynchronizedToNativeObject(): Boolean {
        val nativeAnnotation = annotation.getInternal().getNativeAnnotation()
        // Detached, native-less or already synced resources return false and change nothing.
        if (annotation.isAttached && nativeAnnotation != null && needsSyncingToCore) {
            // A null here means neither temporary form is set; the flags stay unchanged.
            val bitmapData = getBitmapData() ?: return false
            val dataProvider = MemoryDataProvider(bitmapData)
            val nativeDataProvider = DataProviderShim(dataProvider)
            // Compressed-only data has no dimensions here, so it always takes the scale-to-fill
            // branch.
            if (tmpStampBitmap != null && keepAspectRatio) {
                val aspectRatioRect = RectF(0.0f, 0.0f, tmpStampBitmap?.width?.toFloat() ?: 0.0f, tmpStampBitmap?.height?.toFloat() ?: 0.0f)
                val boundingBox = annotation.boundingBox
                // Sorting orders the edges so that the width and height read below are not
                // negative.
                boundingBox.sort()
                val targetRect = RectF(0.0f, 0.0f, boundingBox.width(), boundingBox.height())
                val stampScale = Matrix()
                // CENTER keeps the ratio: a 200 by 100 bitmap in a 100 by 100 box scales by 0.5 to
                // 100 by 50 and is shifted down 25.
                stampScale.setRectToRect(aspectRatioRect, targetRect, Matrix.ScaleToFit.CENTER)
                annotation.getInternal().getNativeResourceManager()
                    .setImageResource(nativeAnnotation, aspectRatioRect, stampScale, null, nativeDataProvider)
            } else {
                annotation.getInternal().getNativeResourceManager()
                    .setImageResource(nativeAnnotation, null, null, NativeImageScaleMode.SCALE_TO_FILL, nativeDataProvider)
            }
            imageResourceId = annotation.getInternal().getNativeResourceManager().findImageResource(nativeAnnotation)
            // A null or empty ID means the native set failed; pending data and flags are kept so a
            // later sync can retry.
            if (imageResourceId.isNullOrEmpty()) {
                PdfLog.e("PSPDFKit.Annotations", "Couldn't set annotation bitmap")
                return false
            } else {
                // isModified is not cleared here; only clearModified resets it.
                needsSyncingToCore = false
                tmpStampBitmap = null
                tmpCompressedStampBitmap = null
                return true
            }
        }
        return false
    }

    /** Retrieves the binary bitmap data of this annotation's bitmap. */
    protected fun getBitmapData(): ByteArray? {
        if (tmpStampBitmap == null && tmpCompressedStampBitmap == null) {
            return null
        } else {
            // The compressed result is cached, so repeated calls compress only once, and existing
            // bytes take precedence over the Bitmap.
            if (tmpCompressedStampBitmap == null) {
                val holder = tmpStampBitmap ?: return null
                val baos = ByteArrayOutputStream()
                if (holder.hasAlpha()) {
                    // Bitmaps with an alpha channel are stored as PNG, all others as JPEG.
                    holder.compress(Bitmap.CompressFormat.PNG, 100, baos)
                } else {
                    // JPEG at quality 99 is lossy, unlike the PNG branch.
                    holder.compress(Bitmap.CompressFormat.JPEG, 99, baos)
                }
                tmpCompressedStampBitmap = baos.toByteArray()
            }
            return tmpCompressedStampBitmap
        }
    }

    open fun hasBitmap(): Boolean {
        // Temporary data counts as a bitmap without checking its content; otherwise the stored ID
        // must resolve to native image information on an attached annotation.
        if (tmpStampBitmap == null && tmpCompressedStampBitmap == null) {
            return imageResourceId?.let {
                val nativeAnnotation = annotation.getInternal().getNativeAnnotation()
                if (nativeAnnotation != null && annotation.isAttached) {
                    annotation.getInternal().getNativeResourceManager().getImageInformation(nativeAnnotation, it) != null
                } else {
                    false
                }
            } ?: false
        } else {
            return true
        }
    }

    companion object {

        const val MIME_TYPE_JPEG = "image/jpeg"
    }
}
