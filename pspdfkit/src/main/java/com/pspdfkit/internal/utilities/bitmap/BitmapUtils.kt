/*
 * Loads an image from a content Uri or a DataProvider and returns either encoded bytes with their
 * size and format (readBitmap) or a decoded Bitmap (decodeBitmap). Each public entry point first
 * parses BitmapInfo metadata, then hands a stream-opening lambda and a name for error messages to
 * a private worker. The byte path copies JPEG or PNG data unchanged when no clamping, EXIF fix or
 * extra rotation is needed. Otherwise it decodes through the private decodeBitmap, rotates if
 * asked, and re-encodes. Decoding subsamples by a power of two, then scales and applies the EXIF
 * orientation with one matrix.
 */
package com.pspdfkit.internal.utilities.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.providers.InputStreamAdapter
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Single
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Holds no instance state; all helpers live in the companion object and are static for Java
 * callers.
 */
class BitmapUtils {
    
    companion object {
        const val MIME_TYPE_JPEG = "image/jpeg"
        
        const val MIME_TYPE_PNG = "image/png"
        
        /**
         * Quality used when a decoded result without alpha is re-encoded as JPEG.
         */
        const val JPEG_QUALITY = 99
        
        /**
         * Quality passed when re-encoding as PNG, which is lossless, so Android ignores this
         * value.
         */
        const val PNG_QUALITY = 100
        
        /**
         * Nothing runs until subscription; the read then happens on a high-priority IO scheduler
         * with no extra rotation, and an IOException reaches the subscriber as an error.
         */
        @JvmStatic
        fun readBitmapAsync(context: Context, imageUri: Uri): Single<com.pspdfkit.internal.utilities.bitmap.BitmapData> {
            return Single
                .fromCallable {
                    readBitmap(context, imageUri, 0)
                }.subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH))
        }
        
        @JvmOverloads
        @JvmStatic
        @Throws(IOException::class)
        fun readBitmap(context: Context, imageUri: Uri, rotation: Int = 0): com.pspdfkit.internal.utilities.bitmap.BitmapData {
            // Metadata is read before any pixel data, because its size, MIME type and EXIF
            // orientation decide between copying bytes and decoding.
            val metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo = com.pspdfkit.internal.utilities.bitmap.BitmapInfo.parse(context, imageUri)
            val name = imageUri.toString()
            // The lambda opens a new stream each time it is called; either branch of the worker
            // calls it once.
            return readBitmap(
                metadata,
                { FileUtils.openInputStream(context, imageUri) },
                rotation,
                name
            )
        }
        
        @JvmOverloads
        @JvmStatic
        @Throws(IOException::class)
        fun readBitmap(dataProvider: com.pspdfkit.document.providers.DataProvider, rotation: Int = 0): com.pspdfkit.internal.utilities.bitmap.BitmapData {
            val metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo = com.pspdfkit.internal.utilities.bitmap.BitmapInfo.parse(dataProvider)
            // The name only appears in exception messages, so a provider without a title falls
            // back to its toString().
            val name = dataProvider.title ?: dataProvider.toString()
            return readBitmap(
                metadata,
                { InputStreamAdapter(dataProvider) },
                rotation,
                name
            )
        }
        
        @Throws(IOException::class)
        private fun readBitmap(
            metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo,
            inputStreamFactory: () -> java.io.InputStream,
            rotation: Int,
            name: String
        ): com.pspdfkit.internal.utilities.bitmap.BitmapData {
            var rotation = rotation
            // Wraps whole turns, so 450 becomes 90 and 360 becomes 0, which still allows the byte
            // copy; Kotlin's % keeps the sign, so -90 stays -90.
            rotation = rotation % 360
            
            var data: ByteArray
            var originalWidth: Int = metadata.width
            var originalHeight: Int = metadata.height
            // If clamping changes either dimension, the image has to be decoded and scaled rather
            // than copied.
            val clampedWidth: Int = DrawingUtils.clampImageWidthToMaximum(originalWidth, -1, null)
            val clampedHeight: Int = DrawingUtils.clampImageHeightToMaximum(originalHeight, -1, null)
            var compressFormat: Bitmap.CompressFormat? = null
            
            // Only JPEG and PNG data can be passed through untouched.
            if (metadata.mimeType != null) {
                if (MIME_TYPE_JPEG == metadata.mimeType) {
                    compressFormat = Bitmap.CompressFormat.JPEG
                } else if (MIME_TYPE_PNG == metadata.mimeType) {
                    compressFormat = Bitmap.CompressFormat.PNG
                }
            }
            // All five conditions must hold for a byte copy. An orientation of
            // ORIENTATION_UNDEFINED (0) is not ORIENTATION_NORMAL, so such an image is decoded
            // even if nothing else needs changing.
            if ((compressFormat === Bitmap.CompressFormat.JPEG || compressFormat === Bitmap.CompressFormat.PNG)
                && originalWidth == clampedWidth
                && originalHeight == clampedHeight
                && metadata.exifOrientation == ExifInterface.ORIENTATION_NORMAL
                && rotation == 0) {
                val imageStream = inputStreamFactory.invoke()
                // use() closes the stream even if reading throws.
                data = imageStream.use { FileUtils.readToArray(it) }
            } else {
                // When we need to clamp and/or fix the exif orientation for the image, normalize the width and height.
                var result: Bitmap = decodeBitmap(metadata, inputStreamFactory, name, clampedWidth, clampedHeight)
                // Sizes come from the decoded bitmap, since the EXIF fix can swap them: a 300x200
                // image tagged ROTATE_90 decodes to 200x300.
                originalWidth = result.getWidth()
                originalHeight = result.getHeight()
                
                // Perform an additional rotation if required:
                if (rotation != 0) {
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    val oldBitmap = result
                    // With filtering on, a 90 or 270 degree turn gives a bitmap with width and
                    // height swapped, so the sizes are read again below.
                    val rotatedBitmap: Bitmap = Bitmap.createBitmap(
                        oldBitmap,
                        0,
                        0,
                        oldBitmap.getWidth(),
                        oldBitmap.getHeight(),
                        matrix,
                        true
                    )
                    result = rotatedBitmap
                    originalWidth = result.getWidth()
                    originalHeight = result.getHeight()
                }
                
                // Serialize.
                val outputStream: ByteArrayOutputStream = ByteArrayOutputStream()
                
                // If the input is a PNG or an image with transparent pixels we should stay with PNG.
                if (compressFormat === Bitmap.CompressFormat.PNG || result.hasAlpha()) {
                    // JPEG cannot store transparency, so PNG input or any bitmap with alpha is
                    // re-encoded as PNG. Other input, including formats whose MIME type left
                    // compressFormat null, becomes JPEG. Reassigning compressFormat keeps the
                    // returned format in line with the bytes.
                    compressFormat = Bitmap.CompressFormat.PNG
                    result.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, outputStream)
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG
                    result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)
                }
                // Frees the pixel memory once the bytes are in the stream; result must not be used
                // after this.
                result.recycle()
                data = outputStream.toByteArray()
            }
            // On the copy path compressFormat is still the JPEG or PNG value taken from the MIME
            // type.
            return BitmapData(data, originalWidth, originalHeight, compressFormat)
        }
        
        @JvmOverloads
        @JvmStatic
        @Throws(IOException::class)
        fun decodeBitmap(context: Context, imageUri: Uri, metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo? = null): Bitmap {
            // Callers that already hold metadata can pass it to skip parsing the source a second
            // time.
            val bitmapInfo: com.pspdfkit.internal.utilities.bitmap.BitmapInfo = metadata ?: com.pspdfkit.internal.utilities.bitmap.BitmapInfo.parse(context, imageUri)
            val name = imageUri.toString()
            return decodeBitmap(bitmapInfo, { FileUtils.openInputStream(context, imageUri) }, name)
        }
        
        @JvmStatic
        @Throws(IOException::class)
        fun decodeBitmap(dataProvider: com.pspdfkit.document.providers.DataProvider, metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo?): Bitmap {
            val bitmapInfo: com.pspdfkit.internal.utilities.bitmap.BitmapInfo = metadata ?: com.pspdfkit.internal.utilities.bitmap.BitmapInfo.parse(dataProvider)
            val name = dataProvider.title ?: dataProvider.toString()
            return decodeBitmap(bitmapInfo, { InputStreamAdapter(dataProvider) }, name)
        }
        
        @Throws(IOException::class)
        private fun decodeBitmap(
            metadata: com.pspdfkit.internal.utilities.bitmap.BitmapInfo,
            inputStreamFactory: () -> java.io.InputStream,
            name: String,
            requiredTargetWidth: Int? = null,
            requiredTargetHeight: Int? = null
        ): Bitmap {
            val originalWidth: Int = metadata.width
            val originalHeight: Int = metadata.height
            // readBitmap passes its own clamped sizes; the public overloads pass null and the
            // clamps are computed here.
            val targetWidth: Int = requiredTargetWidth ?: DrawingUtils.clampImageWidthToMaximum(originalWidth, -1, null)
            val targetHeight: Int = requiredTargetHeight ?: DrawingUtils.clampImageHeightToMaximum(originalHeight, -1, null)
            var result: Bitmap?
            try {
                result = inputStreamFactory.invoke().use { inputStream ->
                    val decodeOptions = BitmapFactory.Options()
                    // The ceiling of each ratio is the smallest whole factor that brings that side
                    // within target. For 4000x3000 with a 2048x1536 target, both ratios are about
                    // 1.95, the sample size is 2, and the decode yields 2000x1500.
                    val sampleSizeX = Math.ceil((originalWidth.toFloat() / targetWidth).toDouble())
                    val sampleSizeY = Math.ceil((originalHeight.toFloat() / targetHeight).toDouble())
                    val sampleSize = Math.max(sampleSizeX, sampleSizeY)
                        .toInt()
                    
                    // Round the sample size up to a power of two.
                    decodeOptions.inSampleSize = MathUtils.ceilToPowerOf2(sampleSize)
                    // decodeStream returns null instead of throwing when the data cannot be
                    // decoded; that case is handled below.
                    BitmapFactory.decodeStream(inputStream, null, decodeOptions)
                }
            } catch (e: IOException) {
                // Any IOException from opening, reading or closing the stream is rethrown with the
                // source name attached.
                throw IOException("Could not open image input stream: $name", e)
            }
            
            if (result == null) {
                // Thrown outside the try, so this message is not wrapped a second time.
                throw IOException("Could not decode bitmap: $name")
            }
            
            // We have a bitmap now, check if we have to resize or rotate.
            var decodedWidth: Int = result.getWidth()
            var decodedHeight: Int = result.getHeight()
            // Taking the minimum means a bitmap that subsampling made smaller than the target is
            // never scaled up.
            val clampedWidth = Math.min(decodedWidth, targetWidth)
            val clampedHeight = Math.min(decodedHeight, targetHeight)
            if (decodedWidth == clampedWidth && decodedHeight == clampedHeight) {
                // No need to resize, just fix rotation.
                if (metadata.exifOrientation != 0) {
                    val matrix = Matrix()
                    postNormalizeOrientation(matrix, metadata.exifOrientation)
                    result = Bitmap.createBitmap(
                        result,
                        0,
                        0,
                        decodedWidth,
                        decodedHeight,
                        matrix,
                        true
                    )
                }
            } else {
                // We have to re-scale, so just create a final matrix to:
                // Do resizing, fix rotation, and resample.
                val matrix = Matrix()
                // CENTER keeps the aspect ratio by using the smaller of the two scale factors. A
                // 2000x1500 bitmap fitted into 2000x1000 is scaled by 2/3, giving about 1333x1000.
                matrix.setRectToRect(
                    RectF(0F, 0F, decodedWidth.toFloat(), decodedHeight.toFloat()),
                    RectF(0F, 0F, clampedWidth.toFloat(), clampedHeight.toFloat()),
                    Matrix.ScaleToFit.CENTER
                )
                // Appended after the scale, so the flip or rotation acts on the scaled image.
                // createBitmap moves the mapped bounds back to the origin, so negative coordinates
                // from a rotation or mirror do not crop the result.
                postNormalizeOrientation(matrix, metadata.exifOrientation)
                result = Bitmap.createBitmap(
                    result,
                    0,
                    0,
                    decodedWidth,
                    decodedHeight,
                    matrix,
                    true
                )
            }
            return result
        }
        
        /**
         * Appends the transform that undoes each EXIF orientation to whatever the matrix already
         * holds. ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any unknown value leave the matrix
         * unchanged.
         */
        private fun postNormalizeOrientation(matrix: Matrix, exifOrientation: Int) {
            when (exifOrientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    // Transpose is a 90 degree turn followed by a horizontal mirror; transverse
                    // below does the same with 270 degrees.
                    matrix.postRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.postRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
        }
    }
}
