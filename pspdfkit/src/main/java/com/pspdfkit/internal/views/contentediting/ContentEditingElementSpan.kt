package com.pspdfkit.internal.views.contentediting

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.pspdfkit.internal.contentediting.models.Element
import com.pspdfkit.internal.contentediting.models.StyleInfo

/**
 * Draws a run of text block content in its [style], at the current scale of [editText]. Without a
 * style the run takes the style that typed text currently gets.
 */
internal class ContentEditingElementSpan(
    private val editText: ContentEditingEditText,
    private val style: StyleInfo? = null
) : MetricAffectingSpan() {

    override fun updateMeasureState(paint: TextPaint) = applyStyle(paint)

    override fun updateDrawState(paint: TextPaint) = applyStyle(paint)

    private fun applyStyle(paint: TextPaint) {
        val style = style ?: editText.textBlock.getActiveStyleForStylingBar()
        style.fontRef?.size?.let { paint.textSize = it * editText.textMetrics.scale }
        style.fontRef?.family?.let { paint.typeface = Typeface.create(it, Typeface.NORMAL) }
        style.colorInt?.let { paint.color = it }
    }
}

/** The span that draws this element in [editText]. */
internal fun Element.getSpan(editText: ContentEditingEditText) = ContentEditingElementSpan(editText, style)
