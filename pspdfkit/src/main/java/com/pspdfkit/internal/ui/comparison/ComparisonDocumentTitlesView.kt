/*
 * Draws the two comparison document titles side by side, with the current one emphasized and a
 * chevron-shaped divider between them. Colors, text size and background come from breadcrumb-style
 * attributes that applyTheme reads at construction and again whenever setTheme is called.
 * onMeasure caches the padded size and horizontal centers that onDraw depends on, so drawing uses
 * the most recent measurement. All drawing shares one Paint, so each draw step sets every property
 * it relies on.
 */
package com.pspdfkit.internal.ui.comparison

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.pspdfkit.R

/**
 * This view is styled with the pspdf__BreadCrumbsView attributes.
 */
@SuppressLint("CustomViewStyleable")
internal class ComparisonDocumentTitlesView
@JvmOverloads
constructor(
        context: Context,
        val attrs: AttributeSet? = null,
        val defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // Default style passed to obtainStyledAttributes; setTheme replaces it so later applyTheme
    // calls read from the new style.
    private var breadCrumbsDefaultStyle = R.style.PSPDFKit_BreadCrumbsView

    private val paint: Paint = Paint().also { it.isAntiAlias = true }

    private var titleColor: Int = 0
    private var selectedTitleColor: Int = 0
    private var dividerColor: Int = 0

    private var titleTextSize = 0f

    private val titles =
            arrayOf(
                    context.getString(R.string.pspdf__old_document),
                    context.getString(R.string.pspdf__new_document),
            )

    private var dividerCenterX = 0f
    // One horizontal center per title, at a quarter and three quarters of the padded width; a
    // padded width of 400 gives 100 and 300.
    private val titleCentersX = FloatArray(titles.size)
    private var viewCenterY = 0f
    private var paddedWidth = 0f
    private var paddedHeight = 0f

    // Index into titles of the emphasized title; a value matching neither index draws both titles
    // unselected.
    private var currentDocument: Int = 0

    init {
        applyTheme()
    }

    private fun applyTheme() {
        val typeArray =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.pspdf__BreadCrumbsView,
                        R.attr.pspdf__breadCrumbsViewStyle,
                        breadCrumbsDefaultStyle
                )
        titleColor = typeArray.getColor(R.styleable.pspdf__BreadCrumbsView_pspdf__titleColor, 0)
        selectedTitleColor =
                typeArray.getColor(R.styleable.pspdf__BreadCrumbsView_pspdf__selectedTitleColor, 0)
        dividerColor = typeArray.getColor(R.styleable.pspdf__BreadCrumbsView_pspdf__dividerColor, 0)
        titleTextSize =
                typeArray.getDimension(R.styleable.pspdf__BreadCrumbsView_pspdf__textSize, 0f)
        setBackgroundColor(
                typeArray.getColor(R.styleable.pspdf__BreadCrumbsView_pspdf__backgroundColor, 0)
        )
        // The typed array is released only after every value has been copied into fields.
        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        paddedWidth = (measuredWidth - (paddingStart + paddingEnd)).toFloat()
        paddedHeight = (measuredHeight - (paddingTop + paddingBottom)).toFloat()
        viewCenterY = paddedHeight / 2
        dividerCenterX = paddedWidth / 2
        titleCentersX[0] = paddedWidth * .25f
        titleCentersX[1] = paddedWidth * .75f
    }

    override fun onDraw(canvas: Canvas) {
        for (i in titles.indices) {
            drawTitles(canvas, i, paint)
        }
        drawDivider(canvas, dividerCenterX, viewCenterY)
    }

    fun setCurrentDocument(index: Int) {
        currentDocument = index
        invalidate()
    }

    fun setTheme(theme: Int) {
        breadCrumbsDefaultStyle = theme
        applyTheme()
        // Requests a new layout pass after the new attributes have been read.
        requestLayout()
    }

    private fun drawTitles(canvas: Canvas, position: Int, paint: Paint) {
        val titleX = titleCentersX[position]
        val title = titles[position]
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = titleTextSize
        paint.color = if (position == currentDocument) selectedTitleColor else titleColor
        paint.typeface =
                if (position == currentDocument) Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                else Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        // Alpha is set after the color, so it overrides the color's own alpha: 0xFF for the
        // current title, 0x96 for the other.
        paint.alpha = if (position == currentDocument) 0xFF else 0x96
        // The baseline sits half a text size below the center, roughly centering the glyphs; with
        // a center of 20 and a text size of 20, the baseline is 30.
        canvas.drawText(title, titleX, viewCenterY + (titleTextSize / 2), paint)
    }

    private fun drawDivider(canvas: Canvas, dividerX: Float, centerY: Float) {
        paint.color = dividerColor
        paint.strokeWidth = 2f
        paint.alpha = 0xB4
        // Two segments form a chevron whose tip is 16 pixels to the right, at centerY. Without
        // padding, paddedHeight equals height, so for a height of 40 the path runs from (x, 40) to
        // (x+16, 20) to (x, 0).
        canvas.drawLine(dividerX, paddedHeight, dividerX + 16, centerY, paint)
        canvas.drawLine(dividerX + 16, centerY, dividerX, height - paddedHeight, paint)
    }
}
