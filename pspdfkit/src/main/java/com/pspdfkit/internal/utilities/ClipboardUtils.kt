package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.getSystemService
import com.pspdfkit.utils.PdfLog

@Suppress("unused")
internal object ClipboardUtils {
    /**
     * Places the text into the clipboard.
     *
     * @param text String to be made the primary clip.
     * @param label User-visible label for the primary clip data.
     * @param context Context that will be used to get access to the clipboard.
     * If it's passed as null, the application context would be used.
     * @param successToast String resource id to show in a Toast as a
     * message, that the text was successfully copied to clipboard. 0 is used
     * when there should be no success Toast after placing the clipboard data.
     * The Toast would only be shown if the method is called from the main thread.
     * @param failToast String resource id to show in a Toast as a message,
     * that the text wasn't copied to the clipboard. 0 is used when there
     * should be no Toast in case of failure.
     * @param toastDuration How long to display the Toast for. Either [Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG].
     * @return true if the text was actually placed in the clipboard. False otherwise.
     */
    @JvmStatic
    @JvmOverloads
    fun setClipboardText(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        @StringRes successToast: Int = 0,
        @StringRes failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // Null or empty text is never copied, and the call returns false without touching the
        // clipboard.
        val nonEmptyText = text.takeUnless { it.isNullOrEmpty() }
        return nonEmptyText?.let {
            val data = ClipData.newPlainText(label, nonEmptyText)
            setClipboardData(data, context, successToast, failToast, toastDuration)
        } ?: false
    }

    @JvmStatic
    @JvmOverloads
    fun setClipboardData(
        data: ClipData,
        context: Context? = null,
        @StringRes successToast: Int = 0,
        @StringRes failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // A missing clipboard service returns false with no Toast, even when a failToast is given.
        val clipboard =
            (context ?: ApplicationContextProvider.applicationContext).getSystemService<ClipboardManager>()
                ?: return false

        // Any throwable from the clipboard is logged and reported as false instead of propagating.
        val success = try {
            clipboard.setPrimaryClip(data)
            true
        } catch (t: Throwable) {
            PdfLog.w("PSPDFKit.Text", t, "Error on setPrimaryClip")

            false
        }

        // Show notice as an Android Toast if given context is not null and we are on the UI thread.
        val resources = context ?: return success
        if (Looper.getMainLooper() == Looper.myLooper()) {
            val message = when {
                // A resource id of 0 or below means no Toast for that outcome.
                success && successToast > 0 -> resources.getString(successToast)
                success.not() && failToast > 0 -> resources.getString(failToast)
                else -> null
            }

            message?.let {
                Toast.makeText(resources, it, toastDuration).show()
            }
        }

        return success
    }
}
