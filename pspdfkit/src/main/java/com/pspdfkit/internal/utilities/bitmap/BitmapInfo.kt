package com.pspdfkit.internal.utilities.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.document.providers.InputStreamAdapter
import com.pspdfkit.internal.utilities.FileUtils
import java.io.IOException
import java.io.InputStream

/**
 * Size, type and EXIF orientation of an encoded image, read without decoding its pixels.
 */
data class BitmapInfo(
    val width: Int,
    val height: Int,
    val mimeType: String?,
    val exifOrientation: Int,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(context: Context, imageUri: Uri): BitmapInfo =
            parse { FileUtils.openInputStream(context, imageUri) }

        @Throws(IOException::class)
        fun parse(dataProvider: DataProvider): BitmapInfo = parse { InputStreamAdapter(dataProvider) }

        private fun parse(openStream: () -> InputStream): BitmapInfo {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            openStream().use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw IOException("The image could not be read.")
            }
            // Images without EXIF data are taken as upright.
            val orientation = try {
                openStream().use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
            } catch (e: IOException) {
                ExifInterface.ORIENTATION_NORMAL
            }
            return BitmapInfo(options.outWidth, options.outHeight, options.outMimeType, orientation)
        }
    }
}
