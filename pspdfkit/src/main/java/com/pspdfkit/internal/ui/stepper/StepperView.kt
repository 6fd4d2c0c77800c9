/*
 * Draws a horizontal row of numbered step circles joined by divider lines, with a text label under
 * each step, to show progress through a sequence. Colors and sizes come from a style resource that
 * applyTheme reads at construction and again on setTheme. onMeasure fills in default labels if
 * needed, then computes the circle centers and line endpoints that onDraw reads, so positions only
 * change after a layout pass. Steps before currentStep draw as filled circles with a check mark
 * and highlighted dividers, the current step draws its number and a bold label, and later steps
 * use the unselected colors. In right-to-left layouts the row is mirrored.
 */
package com.pspdfkit.internal.ui.stepper

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import com.pspdfkit.R

class StepperView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    val defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * One Paint is shared by every draw helper, and each helper sets the color, size, typeface or
     * stroke it needs before drawing.
     */
    private val paint = Paint().apply { isAntiAlias = true }

    private var selectedStepColor = 0
    private var unselectedStepColor = 0
    private var selectedTextColor = 0
    private var unselectedTextColor = 0
    private var selectedDividerColor = 0
    private var unSelectedDividerColor = 0
    private var labelTextColor = 0

    private var stepNumberTextSize = 0f
    private var labelTextSize = 0f
    /**
     * When labels exist, onMeasure replaces this with steps.size on every measure pass.
     */
    private var stepsCount = 3
    private var stepRadius = 0f
    /**
     * applyTheme runs in init and always overwrites this and stepNumberPadding, using 0 when the
     * style lacks the attribute.
     */
    private var labelTopMargin = 40f
    private var stepPadding = 0
    private var stepNumberPadding = 8

    /**
     * Zero-based index; every step with a lower index counts as done.
     */
    private var currentStep = 0
    private var steps: ArrayList<String> = ArrayList()

    /**
     * Filled in by onMeasure and indexed by onDraw, so a layout pass must happen before the first
     * draw.
     */
    private var stepCirclesX = IntArray(0)
    private var stepCirclesY = 0
    private var startLinesX = IntArray(0)
    private var endLinesX = IntArray(0)

    private val bounds: Rect = Rect()
    @StyleRes
    private var stepperViewTheme = R.style.PSPDFKit_StepView

    init {
        applyTheme()
    }

    @SuppressLint("CustomViewStyleable")
    private fun applyTheme() {
        // The AttributeSet is null, so values come only from the theme's pspdf__stepperViewStyle
        // attribute or, failing that, from the stepperViewTheme style.
        val typedArray: TypedArray = context.obtainStyledAttributes(
            null,
            R.styleable.pspdf__StepperView,
            R.attr.pspdf__stepperViewStyle,
            stepperViewTheme
        )
        selectedTextColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__selectedTextColor, 0)
        unselectedTextColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__unselectedTextColor, 0)
        selectedStepColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__selectedStepColor, 0)
        unselectedStepColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__unselectedStepColor, 0)
        selectedDividerColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__selectedDividerColor, 0)
        unSelectedDividerColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__unselectedDividerColor, 0)
        labelTextColor = typedArray.getColor(R.styleable.pspdf__StepperView_pspdf__labelTextColor, 0)
        stepNumberTextSize = typedArray.getDimension(R.styleable.pspdf__StepperView_pspdf__stepNumberTextSize, 0f)
        labelTextSize = typedArray.getDimension(R.styleable.pspdf__StepperView_pspdf__stepLabelTextSize, 0f)
        stepRadius = typedArray.getDimension(R.styleable.pspdf__StepperView_pspdf__stepRadius, 0f)
        stepPadding = typedArray.getDimensionPixelSize(R.styleable.pspdf__StepperView_pspdf__stepPadding, 0)
        labelTopMargin = typedArray.getDimension(R.styleable.pspdf__StepperView_pspdf__stepPadding, 0f)
        stepNumberPadding = typedArray.getDimensionPixelSize(R.styleable.pspdf__StepperView_pspdf__stepPadding, 0)
        // The TypedArray must be recycled once all values are read.
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With no labels and the default count of 3, this yields "Step 1", "Step 2" and "Step 3";
        // after that the list is non-empty, so stepsCount follows its size.
        if (steps.isEmpty()) {
            for (i in 0 until stepsCount) steps.add("Step " + (i + 1))
        } else {
            stepsCount = steps.size
        }
        // Positions depend on measuredWidth and measuredHeight, which are set only after
        // super.onMeasure.
        if (stepsCount > 0) {
            stepCirclesY = circleY + paddingTop
            stepCirclesX = circlePositions
            measureLines()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (stepsCount < 1) {
            return
        }
        // Circles are drawn first, and the lines then run in the gaps between them.
        for (i in 0 until stepsCount) {
            drawStep(canvas, i, stepCirclesX[i].toFloat(), stepCirclesY.toFloat())
        }
        var i = 0
        val size = startLinesX.size
        while (i < size) {
            // Segment i joins circle i and circle i+1; with currentStep 2, segments 0 and 1 are
            // highlighted.
            drawLine(canvas, startLinesX[i], endLinesX[i], stepCirclesY, i < currentStep)
            i++
        }
    }

    /**
     * A step past the last index makes every step draw as done. Only a redraw is needed, since
     * positions do not depend on currentStep.
     */
    fun selectStep(step: Int) {
        if (step < 0 || stepsCount == 0) {
            return
        }
        currentStep = step
        invalidate()
    }

    /**
     * Count changes move every circle, so a full layout is requested instead of just a redraw.
     */
    fun setStepsCount(count: Int) {
        stepsCount = count
        requestLayout()
    }

    fun setSteps(stepLabels: List<String>) {
        steps = ArrayList(stepLabels)
        requestLayout()
    }

    /**
     * Radius and padding from the new style change the positions, so a layout pass follows.
     */
    fun setTheme(@StyleRes theme: Int) {
        stepperViewTheme = theme
        applyTheme()
        requestLayout()
    }

    private fun drawStep(canvas: Canvas, step: Int, circleCenterX: Float, circleCenterY: Float) {
        val isCurrent = step == currentStep
        val isDone = step < currentStep
        val number = (step + 1).toString()
        if (isCurrent && !isDone) {
            paint.color = selectedStepColor
            canvas.drawCircle(circleCenterX, circleCenterY, stepRadius, paint)
            paint.color = selectedTextColor
            drawNumber(canvas, number, circleCenterX, paint)
            drawLabel(canvas, step, circleCenterX, paint)
        } else if (isDone) {
            paint.color = selectedStepColor
            canvas.drawCircle(circleCenterX, circleCenterY, stepRadius, paint)
            // Done steps show a check mark in place of their number.
            drawCheckMark(canvas, circleCenterX.toInt(), circleCenterY.toInt())
            drawLabel(canvas, step, circleCenterX, paint)
        } else {
            paint.color = unselectedStepColor
            canvas.drawCircle(circleCenterX, circleCenterY, stepRadius, paint)
            paint.color = unselectedTextColor
            drawNumber(canvas, number, circleCenterX, paint)
            drawLabel(canvas, step, circleCenterX, paint)
        }
    }

    /**
     * The label color replaces whatever color the caller set on the paint.
     */
    private fun drawLabel(canvas: Canvas, step: Int, circleCenterX: Float, paint: Paint) {
        val label: String = steps[step]
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = labelTextSize
        paint.color = labelTextColor
        paint.typeface = Typeface.create(Typeface.DEFAULT, if (currentStep == step) Typeface.BOLD else Typeface.NORMAL)
        paint.getTextBounds(label, 0, label.length, bounds)
        // The first two terms center the text on a point: with bounds top -20 and bottom 5, the
        // offset is 12.5 - 5 = 7.5. Adding the radius and margin moves the label below the circle.
        val textOffsetY = bounds.height() / 2f - bounds.bottom + (stepRadius + labelTopMargin)
        val textY = stepCirclesY + textOffsetY
        canvas.drawText(label, circleCenterX, textY, paint)
    }

    private fun drawNumber(canvas: Canvas, number: String, circleCenterX: Float, paint: Paint) {
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = stepNumberTextSize
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.getTextBounds(number, 0, number.length, bounds)
        val textOffsetY = bounds.height() / 2f - bounds.bottom
        val textY = stepCirclesY + textOffsetY
        canvas.drawText(number, circleCenterX, textY, paint)
    }

    private fun drawCheckMark(canvas: Canvas, circleCenterX: Int, circleCenterY: Int) {
        paint.color = selectedTextColor
        // The unit is 10% of the number text size, so a size of 40 gives a unit of 4, a 36 by 28
        // box around the center, and a stroke width of 4.
        val step = stepNumberTextSize * 0.1f
        paint.strokeWidth = step
        val bounds = Rect(
            (circleCenterX - step * 4.5).toInt(),
            (circleCenterY - step * 3.5).toInt(),
            (circleCenterX + step * 4.5).toInt(),
            (circleCenterY + step * 3.5).toInt()
        )
        // Short left stroke going down toward the bottom of the box.
        canvas.drawLine(
            bounds.left + 0.5f * step,
            bounds.bottom - 3.25f * step,
            bounds.left + 3.25f * step,
            bounds.bottom - 0.75f * step,
            paint
        )
        // Long stroke from near the bottom of the short stroke up to the top right of the box.
        canvas.drawLine(
            bounds.left + 2.75f * step,
            bounds.bottom - 0.75f * step,
            bounds.right - 0.375f * step,
            bounds.top + 0.75f * step,
            paint
        )
    }

    private fun drawLine(canvas: Canvas, startX: Int, endX: Int, centerY: Int, highlight: Boolean) {
        if (highlight) {
            paint.color = selectedDividerColor
        } else {
            paint.color = unSelectedDividerColor
        }
        // Fixed 3 px stroke, independent of the theme.
        paint.strokeWidth = 3f
        canvas.drawLine(startX.toFloat(), centerY.toFloat(), endX.toFloat(), centerY.toFloat(), paint)
    }

    private fun isRtl(): Boolean =
        ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

    private val circleY: Int
        get() {
            // This is the vertical middle of the space left after padding and room for the label.
            // For example, height 200, padding 10 and 10, label size 30 and stepNumberPadding 20
            // give a remainder of 130 and a result of 65; onMeasure then adds paddingTop for a
            // center at 75.
            val remain = measuredHeight - (paddingBottom + paddingTop + (labelTextSize.toInt() + stepNumberPadding))
            return remain / 2
        }

    /**
     * The first and last circles are pinned to the edges and the middle ones are spaced evenly.
     * For example, in LTR with width 1000, radius 20 and stepPadding 10, four steps give 30, 343,
     * 656 and 970, because 940/3 truncates to 313 and the last gap absorbs the remainder.
     */
    private val circlePositions: IntArray
        get() {
            val circlePositions = IntArray(stepsCount)
            if (circlePositions.isEmpty()) {
                return circlePositions
            }
            circlePositions[0] = startCirclePosition
            if (circlePositions.size == 1) {
                return circlePositions
            }
            circlePositions[stepsCount - 1] = endCirclePosition
            if (circlePositions.size < 3) {
                return circlePositions
            }
            // In RTL the first circle is the rightmost one, so the subtraction is reversed to keep
            // the span positive.
            val spaceLeft: Float = if (isRtl()) {
                (circlePositions[0] - circlePositions[stepsCount - 1]).toFloat()
            } else {
                (circlePositions[stepsCount - 1] - circlePositions[0]).toFloat()
            }
            val margin = (spaceLeft / (stepsCount - 1)).toInt()
            if (isRtl()) {
                for (i in 1 until stepsCount - 1) {
                    circlePositions[i] = circlePositions[i - 1] - margin
                }
            } else {
                for (i in 1 until stepsCount - 1) {
                    circlePositions[i] = circlePositions[i - 1] + margin
                }
            }
            return circlePositions
        }

    private val startCirclePosition: Int
        get() = if (isRtl()) {
            // The right edge minus padding, radius and stepPadding puts the circle's outer edge
            // stepPadding inside the content area.
            measuredWidth - paddingRight - stepRadius.toInt() - stepPadding
        } else {
            paddingLeft + stepRadius.toInt() + stepPadding
        }
    private val endCirclePosition: Int
        get() = if (isRtl()) {
            paddingLeft + stepRadius.toInt() + stepPadding
        } else {
            measuredWidth - paddingRight - stepRadius.toInt() - stepPadding
        }

    /**
     * A row of n steps has n-1 dividers. Each divider is inset from both circle centers by radius
     * plus stepPadding, so centers at 30 and 343 with a margin of 30 give a line from 60 to 313.
     */
    private fun measureLines() {
        if (stepsCount < 1) {
            return
        }
        startLinesX = IntArray(stepsCount - 1)
        endLinesX = IntArray(stepsCount - 1)
        val margin = stepPadding + stepRadius.toInt()
        for (i in 1 until stepsCount) {
            if (isRtl()) {
                startLinesX[i - 1] = stepCirclesX[i - 1] - margin
                endLinesX[i - 1] = stepCirclesX[i] + margin
            } else {
                startLinesX[i - 1] = stepCirclesX[i - 1] + margin
                endLinesX[i - 1] = stepCirclesX[i] - margin
            }
        }
    }
}
