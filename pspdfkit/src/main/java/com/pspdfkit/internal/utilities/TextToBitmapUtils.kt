package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Creates a bitmap from string.
 *
 * @param text The text to write to bitmap.
 * @param textSize The size of the text in pixels.
 * @param textColor The color of the text.
 * @param font The font used to draw text.
 * @param textAlpha The alpha of the text, between 0 and 1.
 */
internal fun textAsBitmap(text: String, textSize: Float, textColor: Int, font: Typeface, textAlpha: Float): Bitmap {
    // The alpha is scaled to 0..255; for example 0.5 gives 127.
    require(textAlpha in 0.0f..1.0f) { "TextToBitmapUtils: Text alpha must be between 0 and 1." }

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        this.color = textColor
        this.typeface = font
        this.alpha = (textAlpha * 255).toInt()
    }
    val baseline = -paint.ascent() // ascent() is negative
    // The width is rounded to the nearest pixel; for example 10.4 gives 10 and 10.6 gives 11. An
    // empty text gives width 0, which makes createBitmap throw.
    val width = (paint.measureText(text) + 0.5f).toInt() // round
    val height = (baseline + paint.descent() + 0.5f).toInt()
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(image)
    // Drawing at y=baseline puts the ascent at the top edge of the bitmap.
    canvas.drawText(text, 0.0f, baseline, paint)
    return image
}
