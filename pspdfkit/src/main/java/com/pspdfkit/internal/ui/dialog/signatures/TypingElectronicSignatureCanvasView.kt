package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.fonts.Font
import io.reactivex.rxjava3.core.Single

/** Field where the signature is typed, drawn in the selected font and ink color. */
internal class TypingElectronicSignatureCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    /** Font the signature is typed in. */
    var selectedFont: Font? = null
        set(value) {
            field = value
            typeface = value?.defaultTypeface
        }

    init {
        gravity = Gravity.CENTER
        isSingleLine = true
        setBackgroundColor(Color.TRANSPARENT)
        textSize = TEXT_SIZE_SP
    }

    fun setInkColor(@ColorInt color: Int) {
        setTextColor(color)
    }

    /**
     * Renders the typed text to a bitmap as large as the text and wraps it into a signature whose
     * rect spans the bitmap, with top = height and bottom = 0. Fails when nothing was typed.
     */
    fun getCurrentlyTypedSignature(): Single<Signature> = Single.fromCallable {
        val typed = text?.toString()?.trim().orEmpty()
        require(typed.isNotEmpty()) { "No signature was typed." }
        val textPaint = Paint(paint).apply { color = currentTextColor; textAlign = Paint.Align.LEFT }
        val metrics = textPaint.fontMetrics
        val bitmap = Bitmap.createBitmap(
            textPaint.measureText(typed).toInt().coerceAtLeast(1),
            (metrics.descent - metrics.ascent).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        Canvas(bitmap).drawText(typed, 0f, -metrics.ascent, textPaint)
        bitmap
    }.flatMap { bitmap ->
        Single.just(Signature.create(bitmap, RectF(0f, bitmap.height.toFloat(), bitmap.width.toFloat(), 0f), null, null, 1.0f))
    }

    /** A typed signature carries no pressure or timing; only the empty data is reported. */
    fun createCurrentlyDrawnSignatureUiData(): BiometricSignatureData = BiometricSignatureData.Builder().build()

    private companion object {
        const val TEXT_SIZE_SP = 40f
    }
}
