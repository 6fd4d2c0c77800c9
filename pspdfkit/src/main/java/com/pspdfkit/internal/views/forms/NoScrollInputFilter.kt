package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/**
 * An [InputFilter] that is added to [TextFormElementView] in order to disable scroll and prevent the input of text that wouldn't fit into the containing [TextView].
 *
 * @param textView The [TextView] used as the basis for measuring the remaining space.
 */
internal class NoScrollInputFilter(private val textView: TextFormElementView) : InputFilter {

    /**
     * A cached [Rect] to avoid allocating the same object again and again.
     *
     * @see Paint.getTextBounds
     */
    private val rect = Rect()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val change = source.subSequence(start, end)
        var changedSequence = change
        // Copy the view's paint so that changing the text size while measuring never alters the
        // paint the view draws with.
        val paint = TextPaint()
        paint.set(textView.paint)
        if (textView.maxLines == 1) {
            val availableTextWidth = textView.width - textView.paddingLeft - textView.paddingRight
            while (changedSequence.isNotEmpty()) {
                val newText = dest.replaceRange(dstart, dend, changedSequence).toString()
                paint.textSize = textView.calculateTextSizeForCurrentFormElement(newText)
                paint.getTextBounds(newText, 0, newText.length, rect)
                // The check is strictly less than, so text that exactly fills the available width
                // is still trimmed.
                if (rect.width() < availableTextWidth) {
                    break
                } else {
                    // Drop one character per pass and re-measure the whole resulting text; if
                    // every character is dropped, an empty result rejects the input.
                    changedSequence = changedSequence.dropLast(1)
                }
            }
        } else {
            val availableTextHeight = textView.height - textView.paddingBottom - textView.paddingTop
            val currentText = SpannableStringBuilder(dest.replaceRange(dstart, dend, changedSequence))
            val layout = textView.layout
            // Before the view has a layout there is nothing to measure against, so the input
            // passes through unchanged.
            if (layout != null) {
                val staticLayout = DynamicLayout(
                    currentText,
                    paint,
                    layout.width,
                    layout.alignment,
                    layout.spacingMultiplier,
                    layout.spacingAdd,
                    false)

                // Continue modifying the text until we no longer have more than 1 visible line.
                while (changedSequence.isNotEmpty()) {
                    // Adjust the text size, since it may have changed.
                    paint.textSize = textView.calculateTextSizeForCurrentFormElement(currentText.toString())
                    // A single line is always accepted, whatever its height.
                    if (staticLayout.lineCount == 1 || staticLayout.height < availableTextHeight) {
                        break
                    } else {
                        changedSequence = changedSequence.dropLast(1)
                        // Rewrite the builder in place so the DynamicLayout that watches it
                        // reflows before the next check.
                        currentText.replace(0, currentText.length, dest.replaceRange(dstart, dend, changedSequence))
                    }
                }
            }
        }
        // changedSequence is still the same subsequence when nothing was dropped.
        return if (changedSequence == change) {
            // The filter doesn't modify the text, return null for improved performance.
            null
        } else {
            changedSequence
        }
    }

}
