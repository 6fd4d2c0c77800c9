package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Variant of [SignatureCanvasView] presenting different UI over different device orientations.
 */
internal class DrawElectronicSignatureCanvasView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : SignatureCanvasView(context, attrs, defStyleAttr) {

    /**
     * Text to be used within the clear signature space.
     */
    private val clearSignature: String = LocalizationUtils.getString(getContext(), R.string.pspdf__electronic_signature_clear_signature, this)

    /**
     * Paint for drawing the "Clear Signature" text
     */
    private val clearSignaturePaint = Paint()

    /**
     * Whether there is enough space on this device for the signature UI to be shown in a dialog, or whether
     * it should adapt as if it was shown over whole screen.
     */
    private var hasSpaceForDialog: Boolean = DeviceUtils.hasSpaceForDialog(resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height)

    init {
        clearSignaturePaint.apply {
            isAntiAlias = true
            isDither = true
            color = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_clear_signature_color)
            textSize = ViewUtils.spToPx(context, 16f).toFloat()
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Defines paint to use to draw the "Sign Here" text.
     */
    override fun prepareSignHerePaint(signHerePaint: Paint) {
        signHerePaint.apply {
            isAntiAlias = true
            isDither = true
            color = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_sign_here_color)
            textSize = ViewUtils.spToPx(context, 16f).toFloat()
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Returns true if the provided y coordinate is within the "Clear Signature" button area.
     */
    private fun isClearSignatureButtonTouched(y: Float) = y > calculateLineYPosition()

    override fun onTouchDown(event: MotionEvent) {
        // Once drawing has started, the area below the line acts as the clear button, so touches
        // there wipe the canvas instead of starting a stroke.
        if (!shouldDrawSignHereLabel && isClearSignatureButtonTouched(event.y)) {
            clearCanvas()
        } else {
            super.onTouchDown(event)
        }
    }

    /**
     * Returns the string resource ID to be used for the "Sign here" label.
     */
    override fun getSignHereStringRes(): Int = R.string.pspdf__electronic_signature_sign_here

    /**
     * Returns the Y position where a line should be drawn.
     */
    override fun calculateLineYPosition(): Float = height - ViewUtils.dpToPx(context, 18f) * 2 - ViewUtils.spToPx(context, 16f).toFloat()

    /**
     * Returns the Y position where the "Sign here" text/"Clear Signature" button should be drawn.
     */
    override fun calculateTextYPosition(): Float {
        // The one extra dp moves the baseline up slightly so the text looks vertically centred in
        // the bottom margin.
        val centreAlignNudge = 1
        return height - ViewUtils.dpToPx(context, 18f + centreAlignNudge).toFloat()
    }

    override fun drawingStarted() {
        shouldDrawSignHereLabel = false
    }

    override fun clearedSignature() {
        shouldDrawSignHereLabel = true
    }

    override fun drawClearSignature(canvas: Canvas) {
        // The paint uses centre alignment, so half the width places the text in the middle of the
        // view.
        canvas.drawText(clearSignature, (width / 2).toFloat(), calculateTextYPosition(), clearSignaturePaint)
    }

    /**
     * Keeps a 3:2 canvas when the signature UI isn't shown in a dialog.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // Without room for a dialog, the view ignores one measured dimension to keep the 3:2
        // ratio. For example, a width of 900 gives a height of 600, and a height of 600 gives a
        // width of 900.
        if (!hasSpaceForDialog) {
            // Equal width and height take the landscape branch, so the width grows to 1.5 times
            // the height.
            if (measuredHeight > measuredWidth) {
                // We are in portrait mode. Width wins, calculate appropriate height.
                setMeasuredDimension(measuredWidth, (measuredWidth * 0.6666667f).toInt())
            } else {
                // We are in landscape mode. Height wins, calculate appropriate width.
                setMeasuredDimension((measuredHeight / 0.6666667f).toInt(), measuredHeight)
            }
        } else {
            // We have space for a dialog. Let's use whatever is needed.
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }
}
