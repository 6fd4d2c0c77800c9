/*
 * Shows a picked image as an image signature and keeps it across state saves. A tap starts the
 * picker held by pickerHolder, and the layout that set the pick listener passes the chosen Uri
 * back to setImage. setImage decodes the image on an io thread and shows it on the main thread.
 * Only after a decode succeeds are imageUri and bitmap set and the canvas listener told.
 * clearImage and detaching the view both dispose the pending load, and saved state holds only the
 * Uri, so restoring decodes the image again.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.utilities.bitmap.BitmapUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Shows the image picked as signature. A tap opens the image picker; the picked image is reported
 * to the listener set with [setOnImagePickedListener], which hands it back through [setImage].
 */
internal class ImageElectronicSignatureCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var listener: SignatureCanvasView.Listener? = null

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    /**
     * Null when the context is not a FragmentActivity; a tap then does nothing and no pick
     * listener is registered.
     */
    private val pickerHolder = (context as? FragmentActivity)?.let { IntentChooserPickerHolder(it.supportFragmentManager) }
    private var imageUri: Uri? = null
    private var bitmap: Bitmap? = null
    private var loading: Disposable? = null

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        imageView.setImageResource(R.drawable.pspdf__ic_add)
        imageView.scaleType = ImageView.ScaleType.CENTER
        setOnClickListener { pickerHolder?.startIntentChooser() }
    }

    fun setOnImagePickedListener(onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener?) {
        pickerHolder?.setOnImagePickedListener(onImagePickedListener)
    }

    /** Loads the image in the background and shows it; the listener learns of it once it is shown. */
    fun setImage(uri: Uri, restored: Boolean = false) {
        // Drops a decode that is still running, so an earlier, slower load can't replace the image
        // of a later call.
        loading?.dispose()
        loading = Single.fromCallable { BitmapUtils.decodeBitmap(context, uri) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ decoded ->
                imageUri = uri
                bitmap = decoded
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageBitmap(decoded)
                // A restore reports onSignatureRestored instead of onDrawingUpdated, so the
                // listener can tell a restored image from a newly picked one.
                if (restored) listener?.onSignatureRestored() else listener?.onDrawingUpdated()
            }, { PdfLog.e(LOG_TAG, it, "Can't load the signature image.") })
    }

    /** The shown image as a signature spanning the whole bitmap (top = height, bottom = 0), or null. */
    fun getCurrentSignature(): Signature? {
        val image = bitmap ?: return null
        return Signature.create(image, RectF(0f, image.height.toFloat(), image.width.toFloat(), 0f), null, null, 1.0f)
    }

    fun clearImage() {
        // Disposing first keeps a pending decode from showing an image after it was cleared.
        loading?.dispose()
        imageUri = null
        bitmap = null
        imageView.setImageResource(R.drawable.pspdf__ic_add)
        imageView.scaleType = ImageView.ScaleType.CENTER
        listener?.onSignatureCanvasCleared()
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(STATE_SUPER, super.onSaveInstanceState())
        // Only the Uri is kept, not the bitmap; onRestoreInstanceState loads the image again from
        // it.
        putParcelable(STATE_URI, imageUri)
    }

    @Suppress("DEPRECATION")
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle) return super.onRestoreInstanceState(state)
        super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        // Nothing is loaded when no Uri was saved, so a view that had no image stays on the add
        // icon.
        state.getParcelable<Uri>(STATE_URI)?.let { setImage(it, restored = true) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends a pending decode so its result isn't handled after the view has left the window.
        loading?.dispose()
    }

    private companion object {
        const val LOG_TAG = "PSPDFKit.ElectronicSignatures"
        const val STATE_SUPER = "superState"
        const val STATE_URI = "imageUri"
    }
}
