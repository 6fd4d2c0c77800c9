/*
 * Resizes free-text annotations to fit their text, measures that text with an Android
 * DynamicLayout, and places and rotates callout leader lines. updateFollowingConfiguration chooses
 * a width and a height ScaleMode, then resizeAnnotationToFitText measures the contents through
 * getContentsSize and getTextLayout and writes a new bounding box kept inside the page by
 * calculateBoundsFittingInPage. For callouts the text box is the bounding box minus textInsets,
 * and positionCallOutPoints attaches the leader line to that box, then grows the box and the
 * insets to enclose the arrow end. Rects here are y-up: top is numerically greater than bottom,
 * and padding and margin both derive from the border width.
 */
@file:JvmName("FreeTextAnnotationExtensions")

package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils.ScaleMode
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * Callouts always scale on both axes. Other intents scale only along the axes the registered
 * FreeTextAnnotationConfiguration enables, and stay fixed when none is registered. After the
 * resize, a callout's points are repositioned to meet the new text box.
 */
public fun FreeTextAnnotation.updateFollowingConfiguration(
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
    pageSize: Size,
    paint: TextPaint? = null
) {
    val annotationConfiguration = annotationConfigurationRegistry.get(
        type,
        FreeTextAnnotationConfiguration::class.java
    )
    var widthScaleMode = ScaleMode.FIXED
    var heightScaleMode = ScaleMode.FIXED
    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        widthScaleMode = ScaleMode.SCALE
        heightScaleMode = ScaleMode.SCALE
    } else if (annotationConfiguration != null) {
        if (annotationConfiguration.isHorizontalResizingEnabled)
            widthScaleMode = ScaleMode.SCALE
        if (annotationConfiguration.isVerticalResizingEnabled)
            heightScaleMode = ScaleMode.SCALE
    }
    resizeAnnotationToFitText(pageSize, widthScaleMode, heightScaleMode, paint)

    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT)
        positionCallOutPoints()
}

/**
 * Nothing changes when both modes are FIXED. At 90 or 270 degrees the text runs sideways, so the
 * page height is the usable width and the vertical insets count as horizontal extra space. A fixed
 * width wraps at the current box width minus insets and twice the padding, while a scaled width
 * wraps only at the page width minus that space.
 */
public fun FreeTextAnnotation.resizeAnnotationToFitText(
    pageSize: Size,
    widthScaleMode: ScaleMode,
    heightScaleMode: ScaleMode,
    paint: TextPaint? = null
) {
    if (widthScaleMode == ScaleMode.FIXED && heightScaleMode == ScaleMode.FIXED)
        return

    val bbox: RectF = getBoundingBox()
    val rotated = rotation == 90 || rotation == 270
    val pageWidth = if (rotated) pageSize.height else pageSize.width

    val insets = textInsets
    val extraSpace = if (rotated) insets.top + insets.bottom + padding * 2
    else insets.left + insets.right + padding * 2

    val maxTextBoxWidth =
        if (widthScaleMode == ScaleMode.FIXED) bbox.width() - extraSpace else pageWidth - extraSpace
    val contentSize = getContentsSize(maxTextBoxWidth, paint)

    // Each size is capped by the unrotated page size. With SCALE, a content width of 120 on a
    // 100-wide page gives 100, while FIXED keeps the old box width.
    val newTextBoxWidth = min(pageSize.width, calculateSize(widthScaleMode, contentSize.width, bbox.width()))
    val newTextBoxHeight = min(pageSize.height, calculateSize(heightScaleMode, contentSize.height, bbox.height()))

    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        applyFinalBoundsForCallout(newTextBoxWidth, newTextBoxHeight, bbox, pageSize)
    } else {
        applyFinalBoundsForFreetext(newTextBoxWidth, newTextBoxHeight, bbox, pageSize)
    }
}

/**
 * EXPAND only grows: with an old size of 50, a measured 40 stays 50 and a measured 70 becomes 70.
 */
private fun calculateSize(scaleMode: ScaleMode, newSize: Float, originalSize: Float) =
    when (scaleMode) {
        ScaleMode.FIXED -> originalSize
        ScaleMode.EXPAND -> max(newSize, abs(originalSize))
        ScaleMode.SCALE -> newSize
    }

/**
 * For plain free text the annotation works out its rotated bounds from the content size. Those
 * bounds are then placed into the page relative to the old box.
 */
private fun FreeTextAnnotation.applyFinalBoundsForFreetext(
    newTextBoxWidth: Float,
    newTextBoxHeight: Float,
    bbox: RectF,
    pageSize: Size
) {
    // Apply the new content size and let the annotation adjust its bounds for its rotation.
    setContentSize(RectF(0f, newTextBoxHeight, newTextBoxWidth, 0f), false)
    adjustBoundsForRotation()
    // Place the adjusted bounds so that they fit into the page.
    val calculatedBounds = getBoundingBox()
    val newBounds = calculateBoundsFittingInPage(calculatedBounds.width(), calculatedBounds.height(), bbox, pageSize)

    // Shift the bounds right if they start left of the page.
    if (newBounds.left < 0f) {
        // Shifting by minus left keeps the width: left -8 and right 92 become 0 and 100.
        val anchorOffset = -newBounds.left
        newBounds.left += anchorOffset
        newBounds.right += anchorOffset
    }

    boundingBox = newBounds
}

/**
 * Unlike free text, the callout box is sized here. The measured width and height are swapped at 90
 * or 270 degrees, and the existing insets, which hold the leader line's room, are added back.
 */
private fun FreeTextAnnotation.applyFinalBoundsForCallout(
    newTextBoxWidth: Float,
    newTextBoxHeight: Float,
    bbox: RectF,
    pageSize: Size
) {
    val insets = textInsets
    val rotated = rotation == 90 || rotation == 270
    val rotatedWidth = if (rotated) newTextBoxHeight else newTextBoxWidth
    val rotatedHeight = if (rotated) newTextBoxWidth else newTextBoxHeight

    // Add the text insets to the text box size swapped for the rotation.
    val newWidth = rotatedWidth + insets.left + insets.right
    val newHeight = rotatedHeight + insets.top + insets.bottom
    val newBounds = calculateBoundsFittingInPage(newWidth, newHeight, bbox, pageSize)

    boundingBox = newBounds
}

/**
 * Vertically the old top is kept unless the box would drop below zero; in that case it spans from
 * 0 to the height. Heights are taken as absolute values. Example: page width 200, old left 150 and
 * right 190, new width 80; since 230 exceeds 200, left becomes 110 and right stays 190. An old top
 * of 30 with height 50 gives top 50 and bottom 0.
 */
private fun calculateBoundsFittingInPage(newWidth: Float, newHeight: Float, bbox: RectF, pageSize: Size) : RectF {
    // Preserve the left edge if there is enough space inside the pageSize width; otherwise anchor
    // the right edge to the pageSize width.
    var left = 0f
    var right = 0f
    if (bbox.left + newWidth > pageSize.width) {
        left = bbox.right - newWidth
        right = bbox.right
    } else {
        left = bbox.left
        right = left + newWidth
    }

    var top = 0f
    var bottom = 0f
    if (bbox.top - abs(newHeight) < 0f) {
        top = abs(newHeight)
        bottom = 0f
    } else {
        top = bbox.top
        bottom = top - abs(newHeight)
    }

    return RectF(left, top, right, bottom)
}

/**
 * A given paint is used as is. Otherwise a paint is built with the annotation's text size and
 * anti-aliasing, and when a font name is set it takes the matching system typeface or, failing
 * that, blocks until the default annotation font loads. Null contents are measured as empty text.
 * The result is the widest line and the total line height, each plus twice the padding, with the
 * getCoreTopPadding extra added for multi-line text.
 */
public fun FreeTextAnnotation.getContentsSize(
    maxWidth: Float = Float.MAX_VALUE,
    paint: TextPaint? = null
): Size {
    val actualPaint = if (paint != null) {
        paint
    } else {
        val newPaint = TextPaint()

        if (fontName != null) {
            val systemFontManager = Modules.getSystemFontManager()
            val fontByName = systemFontManager.getFontByName(fontName)
            if (fontByName != null && fontByName.defaultTypeface != null) {
                newPaint.typeface = fontByName.defaultTypeface
            } else {
                // Fall back to the default annotation font.
                newPaint.typeface = systemFontManager.defaultAnnotationFont
                    .blockingGet().defaultTypeface
            }
        }
        newPaint.textSize = textSize
        newPaint.isAntiAlias = true

        newPaint
    }

    // Build a Layout and take its size as this will include any line spacing inserted between lines.
    val layout = getTextLayout(contents ?: "", actualPaint, maxWidth.toInt())
    // The default Float.MAX_VALUE converts to Int.MAX_VALUE, so text then breaks only at explicit
    // line breaks.
    val textHeight = (layout.getLineBottom(layout.lineCount - 1) - layout.getLineTop(0)).toFloat()

    // Each line is measured from its left to its right content edge, so alignment offsets do not
    // count toward the width.
    var maxLineLength = layout.getLineRight(0) - layout.getLineLeft(0)
    for (i in 1 until layout.lineCount) {
        maxLineLength = max(maxLineLength, layout.getLineRight(i) - layout.getLineLeft(i))
    }

    val totalPadding = padding * 2
    val width = maxLineLength + totalPadding
    val height = textHeight + totalPadding + getCoreTopPadding(
        layout.lineCount > 1,
        layout.getLineBottom(0).toFloat(),
        textSize
    )

    return Size(width, height)
}

/**
 * This is text size plus padding on both sides. A border of 2 gives padding 4, so a text size of
 * 12 yields 20.
 */
public fun getMinimalFreeTextSize(borderWidth: Float, textSize: Float): Float {
    val padding = getFreeTextPadding(borderWidth)
    return textSize + padding * 2
}
/**
 * Point 0 is the arrow end and the last point is the start on the text box. Returns early when
 * there are no points. The new bounding box is the text box grown by the computed amounts, so the
 * new insets equal exactly those amounts.
 */
public fun FreeTextAnnotation.positionCallOutPoints() {
    if (callOutPoints.isEmpty())
        return

    val points = callOutPoints
    val textBox = getTextBoxRect(RectF())

    val textBoxCenterPoint = PointF(textBox.centerX(), textBox.centerY())

    val endPoint = points[0]
    var kneePoint: PointF? = null
    // With three points, the middle one is the knee.
    val startPoint = if (points.size == 3) {
        kneePoint = points[1]
        points[2]
    } else {
        points[1]
    }
    val deltaX = endPoint.x - textBoxCenterPoint.x
    val deltaY = endPoint.y - textBoxCenterPoint.y

    // angle >= 0, < 360
    val angle = (Math.toDegrees(atan2(deltaY.toDouble(), deltaX.toDouble())) + 360) % 360

    // In y-up coordinates, an end straight above the centre gives 90 degrees and picks the top
    // side, and an end straight left gives 180 and picks the left side. Angles up to 45 and above
    // 315 fall to the right side.
    if (angle > 45 && angle <= 135) {
        // Indexed assignment calls PointF.set(x, y), which moves the start to the middle of the
        // top edge. The knee keeps the start's x and sits halfway to the end's y.
        startPoint[textBoxCenterPoint.x] = textBox.top
        kneePoint?.set(startPoint.x, startPoint.y - (startPoint.y - endPoint.y) / 2)
    } else if (angle > 135 && angle <= 225) {
        startPoint[textBox.left] = textBoxCenterPoint.y
        kneePoint?.set(startPoint.x - (startPoint.x - endPoint.x) / 2, startPoint.y)
    } else if (angle > 225 && angle <= 315) {
        startPoint[textBoxCenterPoint.x] = textBox.bottom
        kneePoint?.set(startPoint.x, startPoint.y - (startPoint.y - endPoint.y) / 2)
    } else {
        startPoint[textBox.right] = textBoxCenterPoint.y
        kneePoint?.set(startPoint.x - (startPoint.x - endPoint.x) / 2, startPoint.y)
    }

    // If needed make the text box bigger to encompass the end point with some padding around it.
    val arrowEndLinePaddingPx = 15
    // A border of 2 gives 15 + 3 = 18 units of clearance around the end point.
    val padding = arrowEndLinePaddingPx + getFreeTextMargin(borderWidth)

    // Get the amount we need to grow the textbox on each side.
    val leftToGrow = max(textBox.left - (endPoint.x - padding), 0f)
    // Each growth is clamped at zero so the box never shrinks. With end x 10, padding 18 and box
    // left 20, the box grows left by 28.
    val topToGrow = max(endPoint.y + padding - textBox.top, 0f)
    val rightToGrow = max(endPoint.x + padding - textBox.right, 0f)
    val bottomToGrow = max(textBox.bottom - (endPoint.y - padding), 0f)

    // Build a new textbox.
    val newBbox = RectF(
        textBox.left - leftToGrow,
        textBox.top + topToGrow,
        textBox.right + rightToGrow,
        textBox.bottom - bottomToGrow
    )
    // Update the bounding box.
    boundingBox = newBbox
    // And also update the new text insets.
    textInsets = EdgeInsets(
        topToGrow,
        leftToGrow,
        bottomToGrow,
        rightToGrow
    )

    // Update points.
    callOutPoints = points
}

/**
 * Only callouts are handled, and an unchanged rotation returns early. A rotation that is not a
 * multiple of 90 throws IllegalArgumentException. The delta is normalised to 0–359, so going from
 * 270 to 0 gives 90.
 */
public fun FreeTextAnnotation.rotateCallout(rotation: Int) {
    if (intent != FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        return
    }

    require(rotation % 90 == 0) { "Callout annotations can only be rotated in 90° increments." }

    if (this.rotation == rotation) {
        return
    }

    val rotationDelta = (rotation - this.rotation + 360) % 360

    val textInsets = textInsets
    val bbox = RectF()
    // bbox is passed as the reuse rect, and its edges are read below as the old bounds.
    val originalTextBox = getTextBoxRect(bbox)
    val textBox = RectF()
    val matrix = Matrix().apply {
        setRotate(rotationDelta.toFloat(), originalTextBox.centerX(), originalTextBox.centerY())
    }

    // mapRect yields the axis-aligned bounds of the rotated text box, so on a quarter turn width
    // and height trade places around the same centre.
    matrix.mapRect(textBox, originalTextBox)
    // Swap top and bottom so that top is above bottom again after mapping.
    textBox.apply {
        if (bottom > top) {
            val temp = top
            top = bottom
            bottom = temp
        }
    }
    // Grow the bounding box to contain the rotated text box on the sides that have text insets.
    bbox.apply {
        // Sides with no inset follow the rotated text box exactly. Sides with an inset keep
        // whichever edge reaches further, preserving room for the leader line. Insets below 1
        // truncate to 0 and count as none.
        left = if (textInsets.left.toInt() == 0) textBox.left else min(left, textBox.left)
        right = if (textInsets.right.toInt() == 0) textBox.right else max(right, textBox.right)
        top = if (textInsets.top.toInt() == 0) textBox.top else max(top, textBox.top)
        bottom = if (textInsets.bottom.toInt() == 0) textBox.bottom else min(bottom, textBox.bottom)
    }
    // Update with the adjusted box.
    boundingBox = bbox
    // Update text insets values.
    val newInsets = EdgeInsets(
        abs(bbox.top - textBox.top),
        abs(textBox.left - bbox.left),
        abs(textBox.bottom - bbox.bottom),
        abs(bbox.right - textBox.right)
    )
    // positionCallOutPoints then reattaches the line to the rotated box and may grow it again
    // around the end point.
    setTextInsets(newInsets)

    positionCallOutPoints()
}

/**
 * Builds a left-aligned, left-to-right layout without font padding, using getCoreLineHeightFactor
 * as the spacing multiplier. API 28 and above use the builder, which also sets simple breaking and
 * normal hyphenation. Older versions use the deprecated constructor, hence the suppression.
 */
@Suppress("DEPRECATION")
public fun FreeTextAnnotation.getTextLayout(
    contents: CharSequence,
    textPaint: TextPaint,
    maxWidth: Int
): android.text.DynamicLayout {
    val text = contents
    val paint = textPaint
    // A zero or negative width becomes 1.
    val width = max(1, maxWidth)

    val dynamicLayout: android.text.DynamicLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        DynamicLayout.Builder.obtain(text, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.LTR)
                .setLineSpacing(0f, getCoreLineHeightFactor(this))
                .setIncludePad(false)
                .setUseLineSpacingFromFallbacks(true)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                .setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
                .setEllipsize(null)
                .build()
    } else {
        android.text.DynamicLayout(
            text,
            paint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            getCoreLineHeightFactor(this),
                0f,
                false
        )
    }

    return dynamicLayout
}

/**
 * sort() orders the edges so that width and height come out positive. A box 100 wide with insets
 * of 10 left and 5 right gives a width of 85.
 */
public fun FreeTextAnnotation.getTextBoxSize(reuseBbox: RectF): Size {
    val bbox = getBoundingBox(reuseBbox)
    val textInsets = textInsets

    bbox.sort()

    return Size(
        bbox.width() - (textInsets.left + textInsets.right),
        bbox.height() - (textInsets.top + textInsets.bottom)
    )
}

/**
 * In y-up rects the top moves down by its inset and the bottom moves up. A top of 100 and bottom
 * of 40 with insets of 10 and 5 give 90 and 45.
 */
public fun FreeTextAnnotation.getTextBoxRect(reuseBbox: RectF): RectF {
    val textInsets = textInsets
    val bbox = getBoundingBox(reuseBbox)

    return RectF(
        bbox.left + textInsets.left,
        bbox.top - textInsets.top,
        bbox.right - textInsets.right,
        bbox.bottom + textInsets.bottom
    )
}

/**
 * A border of 2 gives margin 3 plus 1, so padding 4.
 */
public val FreeTextAnnotation.padding: Float
    get() = getFreeTextPadding(borderWidth)

private fun getFreeTextPadding(borderWidth: Float): Float {
    return getFreeTextMargin(borderWidth) + borderWidth / 2
}

/**
 * Widths under 1 count as 1, so a border of 0 gives 1.5.
 */
public fun getFreeTextMargin(borderWidth: Float): Float {
    val coreMarginBorderWidthRatio = 1.5f
    return coreMarginBorderWidthRatio * max(borderWidth, 1f)
}

public fun getCoreLineHeightFactor(annotation: Annotation): Float {
    // Correction factor applied to the native line height factor, if there is one.
    val magicAndroidCoreFixerUpperNumber = 0.86f
    // Returns 1 when there is no native annotation or line height factor; otherwise a native
    // factor of 1.2 gives 1.032.
    val lineHeightFactor = annotation.internal?.nativeAnnotation?.lineHeightFactor
        ?: return 1f
    return lineHeightFactor * magicAndroidCoreFixerUpperNumber
}

/**
 * lineHeight and fontSize do not affect the result; only the multi-line flag does.
 */
public fun getCoreTopPadding(isMultiline: Boolean, lineHeight: Float, fontSize: Float): Float {
    return if (isMultiline) {
        5f
    } else {
        0f
    }
}
