package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import androidx.annotation.IntRange
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.utilities.sortPdfRect
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter
import com.pspdfkit.internal.views.page.PageEditor
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.roundToInt

/**
 * The [AnnotationPageModeHandler] for multi-selection of annotations. The actual state is stored in the [PageEditor].
 *
 * @param handler The annotation creation special mode handler that is used in-conjunction.
 */
internal class AnnotationMultiSelectionModeHandler(
    private val handler: AnnotationCreationSpecialModeHandler,
) : AnnotationPageModeHandler, AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener {

    /**
     * The special mode view. Setting it also refreshes the page layout, page index and document.
     */
    private var specialModeView: SpecialModeView? = null
        set(value) {
            // Page layout, index and document are derived from the view, so clearing the view also
            // clears them, and the index falls back to 0.
            field = value
            pageLayout = field?.parentView
            pageIndex = pageLayout?.state?.pageIndex ?: 0
            document = pageLayout?.state?.document
        }

    /**
     * The page layout.
     */
    private var pageLayout: PageLayout? = null

    /**
     * Current zoom of the page.
     */
    private var currentScale: Float = 0f

    /**
     * A matrix for the PDF-to-view transformation.
     */
    private val pdfToViewTransformation = Matrix()

    /**
     * Current PDF document being edited.
     */
    private var document: PdfDocument? = null

    /**
     * The index of the page that is being edited.
     */
    @IntRange(from = 0)
    private var pageIndex = 0

    /**
     * A multi-selection drawable used for drawing the multi-selection rectangle while user draws it.
     */
    private val multiSelectionDrawable: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setStroke(4, Color.TRANSPARENT)
        setColor(838860800)
    }

    // Drawing annotations
    private val markedAnnotations = mutableListOf<Annotation>()
    private val annotationSelectionRectanglePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = ViewUtils.dpToPx(handler.context, 2f)
    }
    private val selectionDrawHelper = RectF()
    // end drawing annotations

    private val selectionRect = RectF()

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        // Copies the current transformation into the reused matrix so drawing has a valid mapping
        // before the first page update.
        pageLayout?.getPdfToViewTransformation(pdfToViewTransformation)
        currentScale = pageLayout?.state?.zoom ?: 0f

        // Register us as the current annotation creation mode.
        handler.onEnterAnnotationCreationMode(this)
        // Registering here and clearing in unregisterListeners keeps rectangle callbacks limited
        // to the time this mode is active.
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(this)

        // Bring special mode view to front.
        specialModeView.bringToFront()
    }

    override fun onChangeMode(): Boolean = false

    override fun onExitMode(): Boolean {
        // The listener is removed while specialModeView is still set, because pageEditor is
        // reached through the page layout that clearing the view nulls.
        unregisterListeners()
        specialModeView = null
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    private fun unregisterListeners() {
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(null)
    }

    override fun onRecycleMode(): Boolean {
        unregisterListeners()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun getPageModeHandlerType(): PageModeHandlerType = PageModeHandlerType.ANNOTATION_MULTI_SELECTION

    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.ANNOTATION_MULTI_SELECTION

    override fun getAnnotationToolVariant(): AnnotationToolVariant = AnnotationToolVariant.defaultVariant()

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onPageViewUpdated(drawMatrix: Matrix) {
        val pageLayout = pageLayout ?: return
        currentScale = pageLayout.state.zoom
        // Make sure to update the matrix if it became outdated.
        if (pdfToViewTransformation != drawMatrix) {
            pdfToViewTransformation.set(drawMatrix)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Draw dragging modes if there is any ongoing.
        pageEditor?.selectionPresenter?.draggedRectangleForMultiSelection?.let {
            canvas.save()
            // The canvas is switched to PDF coordinates, so the drawable bounds and annotation
            // boxes below are drawn in PDF units, and restore undoes the switch.
            canvas.matrix = pdfToViewTransformation
            // Draw the drag selection rectangle.
            multiSelectionDrawable.draw(canvas)
            // Draw selection rectangle for all of the annotations which are touched.
            for (annotation in markedAnnotations) {
                // The box is widened by 3 on each side horizontally and shrunk by 3 vertically;
                // because of the sort applied in the selection rect, this depends on the PDF y
                // axis pointing up.
                annotation.getBoundingBox(selectionDrawHelper).inset(-3f, 3f)
                canvas.drawRect(selectionDrawHelper, annotationSelectionRectanglePaint)
            }
            canvas.restore()
        }
    }

    /**
     * Gets the [PageEditor] that is currently responsible for editing the page associated with this mode.
     */
    private val pageEditor: PageEditor?
        get() = pageLayout?.pageEditor

    /**
     * Creates the selection rectangle by sorting the corners of the provided rect.
     * The corners are sorted from top left to bottom right.
     *
     * @param rect The rect defined by the four corners.
     *
     * @return The rect defined by the coordinates for top - left and bottom - right corners.
     */
    private fun makeProperSelectionRect(rect: RectF): RectF {
        // The shared selectionRect is overwritten and returned, so callers must use it before the
        // next call.
        selectionRect.set(rect)
        selectionRect.sortPdfRect()
        return selectionRect
    }

    // region annotation multi selection rectangle

    private fun updateDrawingResources(configuration: AnnotationThemeConfiguration) {
        // Theme widths are in view pixels, but drawing happens under the PDF-to-view matrix, so
        // they are converted to PDF units to look the same on screen at any zoom.
        val outlineThickness = TransformationUtils.convertViewSizeToPdfSize(configuration.selectionBorderWidth, pdfToViewTransformation)

        multiSelectionDrawable.setStroke(outlineThickness.roundToInt(), configuration.selectionBorderColor)
        multiSelectionDrawable.setColor(ColorUtils.getColorWithAlpha(configuration.selectionBorderColor, getSelectionRectangleBackgroundAlpha(configuration)))

        annotationSelectionRectanglePaint.color = configuration.selectionBorderColor
        annotationSelectionRectanglePaint.strokeWidth = outlineThickness
    }

    private fun getSelectionRectangleBackgroundAlpha(configuration: AnnotationThemeConfiguration): Int {
        // Gives 15% of the border color's alpha, with integer division; for example, alpha 255
        // gives 38.
        return android.graphics.Color.alpha(configuration.selectionBorderColor) * 15 / 100
    }

    override fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration) {
        updateDrawingResources(themeConfiguration)
    }

    override fun onMultiSelectionRectangleChanged(rect: RectF) {
        // Marked annotations are rebuilt from scratch on each change, so shrinking the rectangle
        // removes annotations it no longer touches.
        markedAnnotations.clear()

        // Create selection rectangle for current box state.
        multiSelectionDrawable.bounds = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()).apply {
            sort()
        }

        // Get updated selection for the current box state.
        pageEditor?.let {
            markedAnnotations.addAll(it.getTouchedAnnotationsForRectangle(makeProperSelectionRect(rect)))
        }

        specialModeView?.invalidate()
    }

    override fun onMultiSelectionRectangleFinished() {
        // The marked list is handed over before it is cleared; clearing it afterwards also ends
        // the highlight drawing.
        pageEditor?.setSelectedAnnotations(markedAnnotations)
        markedAnnotations.clear()
        specialModeView?.invalidate()
    }

    // endregion
}
