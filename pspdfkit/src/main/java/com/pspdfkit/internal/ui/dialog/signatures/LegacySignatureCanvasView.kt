/*
 * Overrides drawing hooks of SignatureCanvasView: it styles the sign-here hint as light gray,
 * centered, slanted stroke text and places its line and label relative to the view height, while
 * the clear, drawing-started and cleared hooks stay empty.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.StringRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Canvas view that can capture a touch input and draw the user signature directly onto it.
 */
class LegacySignatureCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SignatureCanvasView(context, attrs, defStyleAttr) {
    override fun prepareSignHerePaint(signHerePaint: Paint) {
        signHerePaint.isAntiAlias = true
        signHerePaint.isDither = true
        signHerePaint.style = Paint.Style.STROKE
        signHerePaint.strokeJoin = Paint.Join.ROUND
        signHerePaint.strokeCap = Paint.Cap.ROUND
        signHerePaint.color = Color.LTGRAY
        signHerePaint.textSize = ViewUtils.spToPx(context, 16f).toFloat()
        // A negative horizontal skew slants the glyphs to the right, giving a faux italic.
        signHerePaint.textSkewX = -0.25f
        signHerePaint.textAlign = Paint.Align.CENTER
    }

    @StringRes
    override fun getSignHereStringRes(): Int {
        return R.string.pspdf__signature_sign_here
    }

    override fun drawClearSignature(canvas: Canvas) {
        // Don't need to implement.
    }

    override fun calculateLineYPosition(): Float {
        // Puts the line two thirds of the way down the view, so a 300px-tall view gets its line at
        // 200px.
        return height * (2f / 3f)
    }

    override fun calculateTextYPosition(): Float {
        // Puts the label one text size (16sp, matching the paint) below the line.
        return height * (2f / 3f) + ViewUtils.spToPx(context, 16f)
    }

    override fun drawingStarted() {
        // Don't need to implement.
    }

    override fun clearedSignature() {
        // Don't need to implement.
    }
}
