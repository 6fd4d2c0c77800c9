package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field placed over a page, at the rectangle of the text it edits. It keeps the current
 * page-to-view transformation and tells its [EditTextViewListener] about edits and about page
 * areas that should be scrolled into view.
 */
abstract class BaseEditTextView(context: Context) : AppCompatEditText(context) {

    /** Told about the editing in a [BaseEditTextView]. */
    interface EditTextViewListener {
        /** The text was changed to [text]. */
        fun onTextChange(text: String)

        /** The page area [pdfRect] (page coordinates) should be scrolled into view. */
        fun onScrollTo(pdfRect: RectF)

        /** Whether the view is being selected again (then focus changes are not edits). */
        fun isReselecting(): Boolean
    }

    protected var editTextViewListener: EditTextViewListener? = null
        private set

    /** The transformation from page to view coordinates of the last page update. */
    protected val pdfToViewMatrix = Matrix()

    /** The current zoom of the page. */
    protected var zoomScale = 1f
        private set

    fun setEditTextViewListener(listener: EditTextViewListener?) {
        editTextViewListener = listener
    }

    /** @return the rectangle of the edited text, in page coordinates. */
    abstract fun getBoundingBox(): RectF

    /** Called when the page moved or zoomed. */
    open fun onPageViewUpdated(pdfToViewMatrix: Matrix, currentZoomScale: Float) {
        this.pdfToViewMatrix.set(pdfToViewMatrix)
        zoomScale = currentZoomScale
        requestLayout()
    }
}
