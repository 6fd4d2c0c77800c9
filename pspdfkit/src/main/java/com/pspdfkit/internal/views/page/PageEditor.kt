package com.pspdfkit.internal.views.page

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.ConfigurationUtils
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.views.annotations.AnnotationSelection
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.internal.views.annotations.EditMode
import com.pspdfkit.internal.views.annotations.EditModeHandle
import com.pspdfkit.internal.views.annotations.FreeTextAnnotationView
import com.pspdfkit.internal.views.annotations.IconAnnotationView
import com.pspdfkit.internal.views.annotations.ScalableFreeTextAnnotationView
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.magnifier.MagnifierManager
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Handles selection and editing of annotations on a single page.
 * The selection layout is added as a child of the `PageLayout`.
 */
class PageEditor(
    private val pageLayout: PageLayout,
    pdfDocument: InternalPdfDocument,
    private val configuration: PdfConfiguration,
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val onEditRecordedListener: OnEditRecordedListener,
    annotationHitDetector: AnnotationHitDetector,
    private val themeConfiguration: AnnotationThemeConfiguration
) : BaseEditTextView.EditTextViewListener,
    AnnotationManager.OnAnnotationSelectedListener,
    Recyclable,
    OnUndoHistoryChangeListener {
    var selectionView: AnnotationSelectionLayout
        private set
    internal val selectionPresenter: AnnotationSelection
    private val annotationHitDetector: EditableAnnotationHitDetector
    val gestureReceiver: GestureReceiver

    private val pdfToViewMatrix: Matrix
    private var hasSelection = false
    private var selectionEditMode: EditMode? = null
    private val selectedAnnotations: MutableList<Annotation>
    private var isReselecting = false

    // Whether the page has been rendered; until then the selection layout stays hidden.
    private var initialPageRendered = false

    // Flag that informs us if the user is touching the page.
    private var isTouching = false

    // Subscription of the temporary reveal of the rendered annotation below the selection layout.
    private var temporaryAnnotationHideDisposable: Disposable? = null
    private val pageEditorSubscriptions: CompositeDisposable

    private val documentView: DocumentView
    private var measurementsSnapper: MeasurementSnappingHandler? = null

    private var isAnnotationMovingOnScroll = false

    // Used to move the selection from dispatchTouchEvent after a long press.
    private var clickDownTime = 0L
    private var previousX = 0f
    private var previousY = 0f

    private inner class PageEditorGestureReceiver : SimpleGestureReceiver() {
        private var downEventOnAnnotation = false
        private var recorder: AnnotationPropertyEditRecorder? = null

        private var showMagnifierRunnable: Runnable? = null
        private val delayHandler = Handler(Looper.getMainLooper())

        // Magnifier will be rendered after this delay when a user holds a touch on a measurement
        private val showMagnifierDelay = 100L

        /**
         * Kotlin's infix `or` evaluates both sides. This means the save preparation always runs,
         * even when applying the changes already made the annotations dirty.
         */
        private fun updateEditedAnnotations() {
            // We should only update edited annotations if there is any change in it.
            var isDirty: Boolean = selectionView.applyChangesToAnnotations()
            isDirty = isDirty or selectionView.prepareSelectedAnnotationsForSave()

            if (isDirty) {
                // Refresh the rendering after changing the annotation.
                pageLayout.annotationRenderingCoordinator.refreshRenderingForAnnotations(selectedAnnotations, false, null)
            }
        }

        override fun isDisallowInterceptGesture(downEvent: MotionEvent): Boolean {
            // Child views may keep the gesture only when a selection exists and the down event
            // lands on a handle or on the body of the selection.
            return hasSelection && selectionPresenter.getEditModeFromTouch(downEvent) != null
        }

        override fun onDown(downEvent: MotionEvent) {
            isTouching = true

            // Make sure the matrix reflects the current page state.
            pageLayout.getPdfToViewTransformation(pdfToViewMatrix)

            annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, true)
                ?.let { touchAnnotation ->
                    downEventOnAnnotation = true
                    if (isBaseLineAnnotation(touchAnnotation.type)) {
                        selectionPresenter.showAngularHelperLines()
                    }
                    handleMeasurementMagnifierVisibility(downEvent)
                } ?: run { downEventOnAnnotation = false }
        }

        private fun handleMeasurementMagnifierVisibility(downEvent: MotionEvent) {
            val magnifierManager = pageLayout.parentView.magnifierManager ?: return
            val editMode = selectionPresenter.getEditModeFromTouch(downEvent) ?: return
            selectionPresenter.touchedHandle = editMode.editModeHandle
            // The magnifier is shown only for a scale or edit handle of a single measurement
            // annotation. Circles are excluded.
            if (!editMode.isScaleOrEditHandleSet) return
            val touchAnnotation = selectedAnnotations.singleOrNull() ?: return
            if (!touchAnnotation.isMeasurement || touchAnnotation.type == AnnotationType.CIRCLE) return

            val showPos = getMagnifierShowPosition(downEvent.x, downEvent.y, magnifierManager)
            magnifierManager.zoom = 2f
            val runnable = Runnable { magnifierManager.show(showPos.first, showPos.second) }
            // Showing the magnifier is delayed by 100 ms, so a quick tap never shows it. endTouch
            // removes the pending runnable.
            delayHandler.postDelayed(runnable, showMagnifierDelay)
            showMagnifierRunnable = runnable
            selectionPresenter.hideTouchedHandle(true)
            touchAnnotation.measurementInfo?.label?.let {
                pageLayout.parentView.showMeasurementPopupText(it)
            }
        }

        override fun onUp(upEvent: MotionEvent) {
            // The order is significant. The touch ends and the edits are applied before the
            // recorder stops, so the undo entry includes the final change.
            endTouch()
            stopRecording()
        }

        private fun stopRecording() {
            recorder?.stopRecording()
            recorder = null
        }

        private fun createRecorder() {
            // A recorder already exists.
            if (recorder != null) return
            val recorder =
                AnnotationPropertyEditRecorder.forAnnotations(getSelectedAnnotations(), onEditRecordedListener)
            recorder.startRecording()
            this.recorder = recorder
        }

        override fun onCancel(cancelEvent: MotionEvent) {
            endTouch()
            stopRecording()
        }

        private fun endTouch() {
            isAnnotationMovingOnScroll = false
            // Try to finish the rectangle selection mode if it was active.
            finishRectangleSelectionMode()
            isTouching = false
            selectionPresenter.hideGuides()

            showMagnifierRunnable?.let { delayHandler.removeCallbacks(it) }
            pageLayout.parentView.magnifierManager?.dismiss()
            pageLayout.parentView.hideMeasurementTextPopup()
            selectionPresenter.touchedHandle = EditModeHandle()
            selectionPresenter.hideTouchedHandle(false)

            updateEditedAnnotations()
        }

        override fun onTap(ev: MotionEvent): Boolean {
            val tappedAnnotation = getTouchedAnnotationWithPriority(ev)
            // A tap inside the current selection outside multi-selection mode always consumes the
            // event. It first tries writing mode and otherwise reports the tap to the selection.
            return if (tappedAnnotation != null && !isMultiSelectionModeActive && hasSelection && selectionView.isInView(ev)) {
                selectionEditMode = null
                if (!selectionPresenter.tryEnterWritingMode()) {
                    // A tap on the same already selected annotation happened.
                    selectionView.onSelectionTapped()
                }
                // Always return true when tapping the selection layout to avoid leaking the event.
                true
            } else if (isMultiSelectionModeActive) {
                if (tappedAnnotation != null) {
                    if (selectedAnnotations.contains(tappedAnnotation)) {
                        // The annotation was already included in the selection
                        // so we remove it.
                        removeAnnotationFromSelection(tappedAnnotation)
                    } else {
                        // We include the tapped annotation into the selection.
                        setSelectedAnnotations(selectedAnnotations + tappedAnnotation)
                    }
                } else {
                    // In multi-selection mode a tap on empty space clears the selection, and the
                    // event is still consumed.
                    clearSelection(reselect = true)
                }
                true
            } else {
                // The clear counts as a reselect only when the tapped annotation is editable,
                // which is the case where a new selection follows.
                val shouldReselect = tappedAnnotation != null && isEditable(tappedAnnotation)
                var tapHandled = clearSelection(true, shouldReselect)
                if (tappedAnnotation != null) {
                    // A note that cannot be edited, or a note without an editing license, opens
                    // the annotation editor instead of being selected.
                    if (tappedAnnotation.type == AnnotationType.NOTE &&
                        (!isEditable(tappedAnnotation) || !Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING))
                    ) {
                        val pdfPoint = PointF(ev.x, ev.y)
                        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pageLayout.getPdfToViewTransformation(null))
                        annotationEditorController.showAnnotationEditor(tappedAnnotation, true)
                        tapHandled = true
                    } else if (!isEditable(tappedAnnotation)) {
                        // Returning false for a tap on an annotation that cannot be edited lets
                        // the tap go on to other receivers.
                        tapHandled = false
                    } else if (canBeSelected(tappedAnnotation)) {
                        tapHandled = true
                        setSelectedAnnotations(tappedAnnotation)
                    } else {
                        tapHandled = true
                    }
                }
                tapHandled
            }
        }

        private fun removeAnnotationFromSelection(annotation: Annotation) {
            // We need to respect the annotation group, so it's first
            // important to get the annotations part of the group.
            val annotationsToRemove = annotationHitDetector.getAllMembersOfGroup(annotation)
                ?: listOf(annotation)

            setSelectedAnnotations(
                (selectedAnnotations - annotationsToRemove)
            )
        }

        override fun onDoubleTap(ev: MotionEvent): Boolean {
            if (hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1) {
                // A double tap opens the editor of a single selected icon annotation.
                val selectedAnnotationView = selectionView.getSelectedAnnotationView(0)
                if (!selectionPresenter.tryEnterWritingMode()) {
                    if (selectedAnnotationView is IconAnnotationView) {
                        selectedAnnotationView.getAnnotation()?.let { annotation ->
                            annotationEditorController.showAnnotationEditor(annotation, false)
                        }
                        return true
                    }
                }
            }
            return false
        }

        override fun onLongPress(ev: MotionEvent): Boolean {
            val tappedAnnotation = annotationHitDetector.getTouchedAnnotation(ev, pdfToViewMatrix, false)
            val numberOfSelectedAnnotation = selectedAnnotations.size
            if (tappedAnnotation != null) {
                if (isAnnotationSelected(tappedAnnotation)) {
                    showPopupToolbarForSelection(ev)
                } else if (canBeSelected(tappedAnnotation) && !selectionPresenter.isWritingModeActive && isAnnotationExtractableToSelectionLayout(tappedAnnotation)) {
                    clearSelection(true, true)
                    setSelectedAnnotations(tappedAnnotation)
                    // This keeps the parent from taking the following moves as a scroll of the
                    // page.
                    pageLayout.requestDisallowInterceptTouchEvent(true)
                    if (selectionPresenter.isDraggingEnabled && !selectionPresenter.isSelectionLocked) {
                        // If the newly selected annotation can be dragged
                        // then we start the drag procedure.
                        selectionEditMode = EditMode.drag()
                    }
                }
            } else if (isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev)) {
                // No annotation was hit, but the selection rectangle was,
                // so we show the toolbar for the rectangle.
                showPopupToolbarForSelection(ev)
            }
            // The long press is consumed only for annotations that have an extracted view.
            return tappedAnnotation != null && isAnnotationExtractableToSelectionLayout(tappedAnnotation)
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            var handled = false
            // In multi-selection mode, a scroll that did not start on a handle draws a selection
            // rectangle.
            if (selectionEditMode == null && isMultiSelectionModeActive && !isInRectangleSelectionMode) {
                // There is no selection and we're in multiSelection mode, so we start a rectangle selection.
                startRectangleSelectionMode(e1)
            }
            if (isInRectangleSelectionMode) {
                stretchRectangleSelectionTo(e2)
                handled = true
            } else if (selectionEditMode != null) {
                isAnnotationMovingOnScroll = true
                // onScroll reports distance as the previous position minus the current one. X is
                // negated to get the finger's direction. Y is left as it is because PDF Y grows
                // upwards, while view Y grows downwards. So a drag of 20 px right and 20 px down
                // gives distanceX = -20 and distanceY = -20, which becomes +20 and -20 in PDF
                // units before scaling.
                val pdfDeltaX = -TransformationUtils.convertViewSizeToPdfSize(distanceX, pdfToViewMatrix)
                val pdfDeltaY = TransformationUtils.convertViewSizeToPdfSize(distanceY, pdfToViewMatrix)

                selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(selectionEditMode!!, e2, pdfDeltaX, pdfDeltaY)
                // The magnifier follows the finger only when the gesture began on an annotation
                // and the magnifier is already visible.
                if (downEventOnAnnotation) {
                    val magnifierManager = pageLayout.parentView.magnifierManager
                    if (magnifierManager != null && magnifierManager.isMagnifierVisible()) {
                        val mPos = getMagnifierShowPosition(e2.x, e2.y, magnifierManager)
                        magnifierManager.show(mPos.first, mPos.second)
                        val selectedAnnotations = getSelectedAnnotations()
                        selectedAnnotations.singleOrNull()?.measurementInfo?.label?.let {
                            pageLayout.parentView.showMeasurementPopupText(it)
                        }
                    }
                }
                handled = true
            }
            return handled
        }

        override fun isInterestedInTap(ev: MotionEvent): Boolean {
            return hasSelection || downEventOnAnnotation
        }

        override fun isInterestedInDoubleTap(ev: MotionEvent): Boolean {
            // A double tap is only of interest when a single view is selected and hit.
            return hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1
        }

        override fun isInterestedInLongPress(ev: MotionEvent): Boolean {
            return downEventOnAnnotation ||
                isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev)
        }

        override fun isInterestedInScroll(downEvent: MotionEvent): Boolean {
            // A rectangle selection has already started. We don't have to check anymore, if something has been hit.
            return if (isInRectangleSelectionMode) {
                true
            } else {
                // We reset the edit mode, since ACTION_DOWN event starts the gesture.
                selectionEditMode = null

                // There is an existing selection. Check if a scale or drag should be started.
                val editMode = if (hasSelection) selectionPresenter.getEditModeFromTouch(downEvent) else null

                if (editMode != null) {
                    selectionEditMode = editMode
                    // We start recording what the user changes.
                    createRecorder()
                    // A zero delta with the down event sets up the edit mode before the first real
                    // move arrives.
                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(editMode, downEvent, 0f, 0f)
                    pageLayout.requestDisallowInterceptTouchEvent(true)
                    return true
                }

                // In multi-selection mode the scroll starts a rectangle selection, so we intercept it.
                return if (isMultiSelectionModeActive) {
                    true
                } else if (downEventOnAnnotation) {
                    // Outside multi-selection mode, a scroll is taken only when an annotation lies
                    // under the down point. Otherwise the page scrolls.
                    !(annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, false) == null)
                } else {
                    false
                }
            }
        }

        private fun startRectangleSelectionMode(ev: MotionEvent) {
            if (isInRectangleSelectionMode) {
                return
            }
            // Convert view to pdf.
            val pdfPoint = PointF(ev.x, ev.y)
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix)
            selectionPresenter.startRectangleSelectionMode(pdfPoint, themeConfiguration)
            // The existing selection is cleared as a reselect, because the rectangle will produce
            // a new one.
            clearSelection(true, true)
        }

        private fun stretchRectangleSelectionTo(ev: MotionEvent) {
            // Convert view to pdf.
            val pdfPoint = PointF(ev.x, ev.y)
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix)
            selectionPresenter.stretchRectangleSelectionTo(pdfPoint)
        }

        private fun finishRectangleSelectionMode() {
            if (!isInRectangleSelectionMode) {
                return
            }
            selectionPresenter.finishRectangleSelectionMode()
        }

        /**
         * Gets position of magnifier in the parent view.
         */
        private fun getMagnifierShowPosition(touchX: Float, touchY: Float, magnifierManager: MagnifierManager): Pair<Float, Float> {
            // This converts a point in page coordinates to magnifier view coordinates through
            // their window positions. For example, a touch at x = 50, with the page at window x =
            // 100 and the magnifier at window x = 30, gives 50 + 100 - 30 = 120.
            val pageLayoutPosition = IntArray(2)
            pageLayout.getLocationInWindow(pageLayoutPosition)
            val magnifierViewPosition = IntArray(2)
            magnifierManager.view.getLocationInWindow(magnifierViewPosition)
            val magnifierViewX = touchX + pageLayoutPosition[0] - magnifierViewPosition[0]
            val magnifierViewY = touchY + pageLayoutPosition[1] - magnifierViewPosition[1]
            return Pair(magnifierViewX, magnifierViewY)
        }

        // region PopupToolbar

        /**
         * Shows popup toolbar for currently selected annotations or annotation selection rectangle.
         *
         * @param ev The MotionEvent indicating the source of where the PopupToolbar will be shown.
         *
         * @see showPopupToolbar
         */
        private fun showPopupToolbarForSelection(ev: MotionEvent) {
            showPopupToolbar(getSelectionPopToolbarForAnnotations(selectedAnnotations), ev)
        }

        /**
         * Shows a popup toolbar at the location of the MotionEvent.
         *
         * @param toolbar The PopupToolbar to be shown.
         * @param e       The MotionEvent indicating where the toolbar will be shown.
         */
        private fun showPopupToolbar(toolbar: PopupToolbar?, e: MotionEvent) {
            // Any open toolbar is dismissed even when there is no new toolbar to show.
            documentView.dismissActivePopupToolbar()
            if (toolbar != null) {
                val point = PointF(e.x, e.y)
                TransformationUtils.convertViewPointToPdfPoint(point, pdfToViewMatrix)
                documentView?.showPopupToolbar(toolbar, pageLayout.state.pageIndex, point.x, point.y)
            }
        }

        /**
         * Creates the popup toolbar for the selection.
         *
         * @param annotations the annotations for the menu.
         * @return the [PopupToolbar] or null if none
         */
        private fun getSelectionPopToolbarForAnnotations(annotations: List<Annotation>): PopupToolbar? {
            val toolbar = documentView.createNewPopupToolbar()
            if (toolbar != null) {
                val menuItems: MutableList<PopupToolbarMenuItem> = ArrayList()
                if (documentView.annotationEditingHandler.isCopyEnabled(selectedAnnotations)) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_copy,
                            R.string.pspdf__copy
                        )
                    )
                }

                if (documentView.annotationEditingHandler.isDeleteEnabled(selectedAnnotations)) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_delete,
                            R.string.pspdf__delete
                        )
                    )
                }
                if (canUngroup(annotations)) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_ungroup,
                            R.string.pspdf__ungroup
                        )
                    )
                }
                if (canGroup(annotations)) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_group,
                            R.string.pspdf__group
                        )
                    )
                }
                // The Edit entry appears only outside annotation editing mode and only when
                // annotation editing is licensed and enabled.
                if (documentView.interactionMode != DocumentView.InteractionMode.ANNOTATION_EDITING && selectedAnnotations.isNotEmpty() &&
                    Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)
                ) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_edit,
                            R.string.pspdf__edit
                        )
                    )
                }
                // "Select more" is offered only when multi-selection is not already active and the
                // tool is available.
                if (!documentView.isAnnotationMultiSelectionActive && Modules.getFeatures().canUseAnnotationTool(
                        configuration,
                        AnnotationTool.ANNOTATION_MULTI_SELECTION
                    )
                ) {
                    menuItems.add(
                        PopupToolbarMenuItem(
                            R.id.pspdf__annotation_editing_toolbar_item_select_objects,
                            R.string.pspdf__select_more
                        )
                    )
                }

                toolbar.menuItems = menuItems
                toolbar.setOnPopupToolbarItemClickedListener(
                    PopupToolbar.OnPopupToolbarItemClickedListener { item ->
                        documentView.dismissActivePopupToolbar()
                        when (item.id) {
                            R.id.pspdf__annotation_editing_toolbar_item_copy -> copySelectedAnnotations()
                            R.id.pspdf__annotation_editing_toolbar_item_delete -> deleteSelectedAnnotations()
                            // The null check on the first annotation means Edit does nothing for
                            // an empty selection.
                            R.id.pspdf__annotation_editing_toolbar_item_edit -> selectedAnnotations.firstOrNull()?.let {
                                documentView.enterAnnotationEditingMode(selectedAnnotations)
                            }
                            R.id.pspdf__annotation_editing_toolbar_item_group -> groupSelectedAnnotations()
                            R.id.pspdf__annotation_editing_toolbar_item_ungroup -> ungroupSelectedAnnotations()
                            R.id.pspdf__annotation_editing_toolbar_item_select_objects -> documentView.enterAnnotationCreationMode(
                                AnnotationTool.ANNOTATION_MULTI_SELECTION
                            )
                        }
                        true
                    }
                )
            }
            return toolbar
        }

        // endregion
    }

    init {
        selectionView =
            AnnotationSelectionLayout(pageLayout, configuration, themeConfiguration)
        selectionPresenter = AnnotationSelection(selectionView, configuration, themeConfiguration)
        this.annotationHitDetector = EditableAnnotationHitDetector(annotationHitDetector)
        gestureReceiver = PageEditorGestureReceiver()
        setDocument(pdfDocument)
        registerUndoHistoryListener()
        pdfToViewMatrix = Matrix()
        selectedAnnotations = ArrayList<Annotation>()
        pageEditorSubscriptions = CompositeDisposable()
        documentView = pageLayout.parentView
    }

    private val isMultiSelectionModeActive: kotlin.Boolean
        private get() = documentView.isAnnotationMultiSelectionActive

    /**
     * Creates the [MeasurementSnappingHandler] if measurements are licensed and enabled.
     */
    fun initialiseMeasurementSnapper(document: InternalPdfDocument, pageIndex: Int) {
        // Without a measurement license, or with measurements disabled, no snapper is created, and
        // getSnappedPoint returns its input unchanged.
        if (!Modules.getFeatures().hasMeasurementsLicenseAndIsEnabled(configuration)) {
            return
        }
        // If the snapping handler fails to build, the failure is logged and measurement snapping
        // stays off. Selection still works.
        try {
            measurementsSnapper =
                MeasurementSnappingHandler(pageLayout.context, pageIndex, document, pdfToViewMatrix)
        } catch (exception: IllegalStateException) {
            PdfLog.e("PageEditor", exception, "Failed to initialise MeasurementSnappingHandler.")
        }
    }

    /**
     * @param viewPoint original point on the View
     * @return If a point can be snapped then the new snapped point is returned,
     * otherwise the receiving point is returned.
     */
    fun getSnappedPoint(viewPoint: PointF): PointF {
        return measurementsSnapper?.snapViewPoint(viewPoint) ?: viewPoint
    }

    /**
     * Selects the given annotations.
     *
     * @param annotations The annotations to select.
     * @return true if a new selection was made, otherwise false.
     */
    fun setSelectedAnnotations(vararg annotations: Annotation): Boolean {
        return setSelectedAnnotations(false, annotations.asList())
    }

    /**
     * Behaves the same as [setSelectedAnnotations] with a list.
     *
     * @param annotations List of annotations.
     * @return true if a new selection was made, otherwise false.
     */
    fun setSelectedAnnotations(annotations: Collection<Annotation>): Boolean {
        return setSelectedAnnotations(false, annotations)
    }

    /**
     * Behaves the same as [setSelectedAnnotations] with a list.
     *
     * @param annotation The single annotation to select.
     * @return true if a new selection was made, otherwise false.
     */
    fun setSelectedAnnotations(annotationCreated: Boolean, annotation: Annotation): Boolean {
        return setSelectedAnnotations(annotationCreated, listOf(annotation))
    }

    fun setSelectedAnnotations(
        annotationCreated: Boolean,
        annotationsToSelect: Collection<Annotation>
    ): Boolean {
        // We need to put back in any potential group members missing
        val groupMembersIncluded = annotationsToSelect.groupByTo(HashMap<String?, MutableList<Annotation>>()) { annotation: Annotation -> annotation.group }
        for ((group, annotations) in groupMembersIncluded) {
            val groupMembers = annotationHitDetector.getAllMembersOfGroup(group)
            if (groupMembers != null) {
                if (groupMembers.size != annotations.size) {
                    // The group is being either partially or totally re-added
                    annotations.clear()
                    annotations.addAll(groupMembers)
                }
            }
        }
        // Filtering happens after group expansion, so a group member that cannot be selected or
        // edited is dropped even though the group was completed.
        val annotations = ensureSelectable(groupMembersIncluded.values.flatten())
        // Selecting exactly the current set is a no-op that returns false. Any other set first
        // clears the current selection, flagged as a reselect.
        if (hasSelection) {
            // The annotations are the same, don't re-select them again.
            if (hasAnnotationSelection(annotations)) {
                return false
            }
            // First clear selection, there is already an annotation selected.
            clearSelection(true, true)
        }
        hasSelection = true
        val readyDetector = AnnotationViewsReadyDetector()
        val annotationsViews: MutableList<AnnotationView<*>> = ArrayList(annotations.size)
        // The previous selection layout can still be attached when its removal is waiting for page
        // rendering to come back in clearSelection. In that case a fresh layout is created, so the
        // old one can be removed later without taking the new selection with it.
        if (selectionView.parent != null) {
            selectionView =
                AnnotationSelectionLayout(pageLayout, configuration, ConfigurationUtils.getAnnotationThemeConfiguration())
            selectionPresenter.setNewLayout(selectionView)
        } else {
            selectionPresenter.applyTheme(configuration, themeConfiguration)
        }
        selectionPresenter.setMeasurementSnappingHandler(measurementsSnapper)
        var selectionIsLocked = false
        var selectionHasLockedContents = false
        var keepKeyboardVisible = false
        val extractedAnnotations: MutableList<Annotation> = ArrayList(annotations.size)
        // Only annotations that are rendered, editable and accepted by the prepare-selection
        // listeners join the selection. The lock flags are the OR of all the joined annotations,
        // so one locked member locks the whole selection.
        for (annotation in annotations) {
            // Add analytics event for selecting an annotation.
            Modules.getAnalytics().event("select_annotation").addAnnotationData(annotation).send()
            if (isRendered(annotation) && isEditable(annotation) &&
                annotationEventDispatcher.notifyPrepareAnnotationSelection(selectionPresenter, annotation, annotationCreated)
            ) {
                selectedAnnotations.add(annotation)
                selectionIsLocked = selectionIsLocked or annotation.isLocked
                selectionHasLockedContents = selectionHasLockedContents or annotation.hasLockedContents()
                // Types without an extracted view are still selected, but no view is added to the
                // layout for them.
                if (isAnnotationExtractableToSelectionLayout(annotation)) {
                    // The extracted view is shown in the selection layout.
                    val annotationView = extractAnnotationIntoView(annotation)
                    annotationsViews.add(annotationView)
                    readyDetector.add(annotationView)
                    extractedAnnotations.add(annotation)
                    keepKeyboardVisible = keepKeyboardVisible or annotationView.hasSoftKeyboard(annotationCreated)
                }
            }
        }
        // If every candidate was rejected, the selection state is reset. Nothing has been added to
        // the page at this point.
        if (selectedAnnotations.isEmpty()) {
            // None of the annotations could be selected.
            hasSelection = false
            return false
        }
        pageLayout.bringToFront()
        // Keep the layout hidden until the page has been rendered.
        selectionView.visibility = if (initialPageRendered) View.VISIBLE else View.INVISIBLE
        // Disable editing until the selection is finished.
        selectionPresenter.isEditingEnabled = false
        selectionPresenter.setSelectionLocked(selectionIsLocked)
        selectionPresenter.setSelectionLockedContents(selectionHasLockedContents)
        selectionPresenter.setSelectedViews(*annotationsViews.toTypedArray())

        // Add the selection view to the page layout.
        pageLayout.addView(selectionView)

        // The soft keyboard is kept open only if at least one extracted view asks for it, for
        // example a newly created free text annotation.
        if (!keepKeyboardVisible) {
            KeyboardUtils.hideKeyboard(pageLayout)
        }

        // Wait with making the views visible until all of them are ready for display.
        readyDetector.onceAllViewsReady(object : AnnotationViewsReadyDetector.OnAllViewsReadyListener {
            override fun onAllViewsReady() {
                // Hide views that shouldn't be shown before the page rendering of their annotation is disabled.
                if (initialPageRendered) {
                    // These views are hidden only after the page has rendered. They become visible
                    // in finishSelecting, once the page no longer draws their annotations. This
                    // avoids showing the view and the page rendering of the same annotation on top
                    // of each other.
                    for (it in annotationsViews) {
                        if (shouldShowSelectionImmediately(it.getAnnotation()).not()) {
                            it.asView().visibility = View.INVISIBLE
                        }
                    }
                }
                // The order matters here. First the page stops rendering the extracted
                // annotations, and only then is the selection finished, inside the coordinator's
                // callback. This way the views take over from the rendered image without drawing
                // it twice.
                pageLayout.annotationRenderingCoordinator.disableRenderingForAnnotations(
                    extractedAnnotations
                ) {
                    pageLayout.annotationRenderingCoordinator.executeAndPreserveRenderingDisabledAnnotations(
                        extractedAnnotations
                    ) { finishSelecting() }
                }
            }

            private fun finishSelecting() {
                isReselecting = false
                for (annotationsView in annotationsViews) {
                    annotationsView.asView().visibility = View.VISIBLE
                    // Show borders and editing stuff on view.
                    annotationsView.onEnterSelectionMode()
                }
                if (initialPageRendered) {
                    selectionView.visibility = View.VISIBLE
                }
                selectionPresenter.isEditingEnabled = true

                // If a gesture selected the annotation, continue editing in its mode.
                selectionEditMode?.let {
                    // Replaying the edit mode with a null event and zero deltas continues a drag
                    // that a long press started before the views were ready.
                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(it, null, 0f, 0f)
                }

                // Notify selection.
                for (annotation in selectedAnnotations) {
                    annotationEventDispatcher.notifyAnnotationSelected(annotation, annotationCreated)
                }
                // Listeners receive one notification for each annotation, followed by a single
                // notification that the selection is finished, all with the same created flag.
                annotationEventDispatcher.notifyAnnotationSelectionFinished(selectedAnnotations, annotationCreated)
                selectionPresenter.hideGuides()

                // Check if we were directly entering writing mode.
                if (annotationCreated) {
                    selectionPresenter.tryEnterWritingMode()
                }
            }
        })
        return true
    }

    /**
     * Checks whether the current selection consists of exactly the given annotations.
     *
     * @param annotations List of annotations which will be selected.
     * @return `true` if the given annotations are already selected and nothing else is.
     */
    private fun hasAnnotationSelection(annotations: List<Annotation>): Boolean {
        if (annotations.size != selectedAnnotations.size) return false
        annotations.forEach {
            if (!isAnnotationSelected(it)) return false
        }
        return true
    }

    private fun isAnnotationSelected(annotation: Annotation) = selectedAnnotations.contains(annotation)

    /**
     * Whether the selection view of the annotation may be shown before the page rendering of the
     * annotation is disabled. Not the case for free text annotations, annotations with a non-normal
     * blend mode, and transparent ink, shape and stamp annotations.
     *
     * @param annotation The annotation to be considered.
     * @return whether the annotation should be shown immediately.
     */
    private fun shouldShowSelectionImmediately(annotation: Annotation?): Boolean {
        // A null annotation is never shown ahead of the page rendering.
        annotation ?: return false
        // Annotations drawn in the overlay can show right away, because no rendered copy sits
        // underneath them.
        if (pageLayout.annotationRenderingCoordinator.isAnnotationOverlayEnabled(annotation)) return true
        if (annotation.type == AnnotationType.FREETEXT) return false
        if (annotation.blendMode != BlendMode.NORMAL) return false
        // An opaque annotation shows right away. The listed types show right away only when they
        // are opaque, since a translucent view on top of its own rendering would look darker.
        return annotation.alpha == 1f || when (annotation.type) {
            AnnotationType.INK, AnnotationType.SQUARE, AnnotationType.CIRCLE, AnnotationType.LINE, AnnotationType.POLYLINE, AnnotationType.POLYGON, AnnotationType.STAMP -> false
            else -> true
        }
    }

    /**
     * Filters the annotations down to the ones that can be selected and edited.
     *
     * @param annotations The annotation list to be filtered
     * @return a filtered list of annotations
     */
    private fun ensureSelectable(annotations: List<Annotation>): List<Annotation> {
        // A single text-markup annotation can be selected. In a selection of several annotations,
        // every BaseRectsAnnotation is left out.
        return when (annotations.size) {
            0 ->
                // Nothing to select.
                annotations

            1 ->
                annotations.filter {
                    canBeSelected(it) && isEditable(it)
                }
            else ->
                // Exclude BaseRectsAnnotations when selecting multiple annotations.
                annotations.filter {
                    canBeSelected(it) && isEditable(it) && it !is BaseRectsAnnotation
                }
        }
    }

    /**
     * Updates the selection after an annotation changed.
     *
     * Removes the annotation from the selection if it is no longer editable, otherwise refreshes
     * its view and the lock state of the selection.
     *
     * @param annotation The updated annotation.
     */
    fun onAnnotationUpdated(annotation: Annotation) {
        try {
            val selection = getSelectedAnnotations()

            // Changes to annotations that are not in the selection are ignored.
            if (selection.contains(annotation)) {
                if (!isEditable(annotation)) {
                    // We can't edit it anymore remove it from selection.
                    setSelectedAnnotations(selection - annotation)
                } else {
                    // Updating the annotation views bounds.
                    refreshSelectedAnnotationView(annotation)

                    // Update the lock state of the selection.
                    var newLockState = false
                    var newLockedContentsState = false
                    // The lock state is recomputed from the whole selection, and the loop stops as
                    // soon as both flags are set.
                    for (item in selection) {
                        newLockState = newLockState or item.isLocked
                        newLockedContentsState = newLockedContentsState or item.hasLockedContents()

                        // Both flags are set, nothing more to find.
                        if (newLockState && newLockedContentsState) {
                            break
                        }
                    }

                    selectionPresenter.setSelectionLocked(newLockState)
                    selectionPresenter.setSelectionLockedContents(newLockedContentsState)
                    // When contents are locked, writing mode is left, so text can no longer be
                    // typed.
                    if (newLockedContentsState) {
                        selectionPresenter.exitWritingMode()
                    }
                    // Refresh the scale/move handles.
                    selectionPresenter.refresh()
                }
            }
        } catch (e: IllegalStateException) {
            clearSelection()
        }
    }

    // region AnnotationManager.OnAnnotationSelectedListener
    override fun onPrepareAnnotationSelection(
        controller: AnnotationSelectionController,
        annotation: Annotation,
        annotationCreated: Boolean
    ): Boolean {
        return true
    }

    override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) {
        try {
            // Any selection event for another page, or for an annotation this page has not
            // selected, clears this page's selection as a reselect.
            if (annotation.pageIndex != pageLayout.state.pageIndex || !getSelectedAnnotations().contains(annotation)) {
                // Make sure the annotation is on the same page index as `:pageLayout` and the edited
                // annotation list contains the respective annotation.
                clearSelection(true, true)
            }
        } catch (e: IllegalStateException) {
            clearSelection()
        }
    }
    // endregion

    /** @return A list of all annotations currently selected. */
    fun getSelectedAnnotations(): List<Annotation> {
        // The list returned is a read-only view of the live list, so it changes along with the
        // selection.
        return Collections.unmodifiableList(selectedAnnotations)
    }

    val selectedAnnotationViews: List<AnnotationView<*>>
        get() {
            return selectionView.children.mapNotNull { childView ->
                childView as? AnnotationView<*>
            }.toList()
        }

    /**
     * Clears the current selection.
     *
     * *Note:* This needs to be called from UI thread.
     *
     * @param reselect will only be used by the listener to notify if it was a clear selection or a clear motivated by a selection of another object.
     * @return true if there was a selection, false otherwise.
     */
    @JvmOverloads
    fun clearSelection(
        notifyListeners: Boolean = true,
        reselect: Boolean = false
    ): Boolean {
        return clearSelection(notifyListeners, reselect, false)
    }

    /**
     * Disposes [temporaryAnnotationHideDisposable].
     */
    private fun disposeTemporaryAnnotationHideDisposable() {
        temporaryAnnotationHideDisposable?.dispose()
        temporaryAnnotationHideDisposable = null
    }

    private fun clearSelection(
        notifyListeners: Boolean,
        reselect: Boolean,
        recycling: Boolean
    ): Boolean {
        // Without a selection, only the recycling path has work to do. It detaches a layout that
        // is still attached, which can happen when an earlier clear was waiting for page rendering
        // to come back.
        if (!hasSelection) {
            // Remove a selection layout that is still attached while recycling.
            if (recycling && selectionView.parent === pageLayout) {
                returnAnnotationViewsToPage(selectionView.unwrapSelectedViews(), true)
                pageLayout.removeView(selectionView)
            }
            return false
        }
        hasSelection = false
        isReselecting = reselect
        selectionEditMode = null
        disposeTemporaryAnnotationHideDisposable()

        // Copy and clear the selection.
        val annotations: MutableList<Annotation> = ArrayList(selectedAnnotations)
        selectedAnnotations.clear()
        val currentSelection = selectionView
        selectionPresenter.isEditingEnabled = false
        selectionPresenter.exitWritingMode()
        // Reset the alpha that may have been changed by the temporary reveal animation.
        currentSelection.alpha = 1f
        for (view in selectedAnnotationViews) {
            view.onExitSelectionMode()
            // Write pending changes back to the native annotation.
            val annotation = view.getAnnotation()
            // Only annotations that are still attached are synchronised back to their native
            // object, so detached annotations are skipped.
            if (annotation != null && annotation.isAttached) {
                annotation.internal.synchronizeToNativeObjectIfAttached(true)
            }
        }
        // Notify listeners about the deselection.
        if (notifyListeners) {
            for (annotation in annotations) {
                annotationEventDispatcher.notifyAnnotationDeselected(annotation, reselect)
            }
        }
        // Clear AnnotationViews and return them to the recycler
        if (recycling) {
            pageLayout.removeView(currentSelection)
            returnAnnotationViewsToPage(currentSelection.unwrapSelectedViews(), true)
            return true
        }
        // Re-enable page rendering of the annotations, then remove the selection layout.
        pageLayout.annotationRenderingCoordinator.enableRenderingForAnnotations(
            annotations
        ) {
            pageLayout.removeView(currentSelection)
            returnAnnotationViewsToPage(currentSelection.unwrapSelectedViews(), false)
        }

        return true
    }

    private fun extractAnnotationIntoView(annotation: Annotation): AnnotationView<*> {
        val annotationView = pageLayout.annotationRenderingCoordinator.extractAnnotationIntoView(annotation)
        annotationView.asFreeTextAnnotationView()?.apply {
            setEditTextViewListener(this@PageEditor)
            setOnEditRecordedListener(this@PageEditor.onEditRecordedListener)
        }
        annotationView.refresh()
        annotationView.refreshBoundingBox()
        return annotationView
    }

    private fun returnAnnotationViewsToPage(
        annotationViews: List<AnnotationView<*>>,
        recycling: Boolean
    ) {
        if (annotationViews.isEmpty()) {
            // Do nothing.
            return
        }
        for (annotationView in annotationViews) {
            // Detach the listeners set when extracting the view.
            annotationView.asFreeTextAnnotationView()?.apply {
                setEditTextViewListener(null)
                setOnEditRecordedListener(null)
            }
        }
        pageLayout.annotationRenderingCoordinator.returnAnnotationViewsToPage(annotationViews, recycling)
    }

    /**
     * Temporarily reveals the page rendering of the selected annotation: the selection layout
     * fades out, stays hidden for a moment and fades back in, after which the annotation is
     * extracted into the selection again.
     */
    fun returnSelectedAnnotationViewsTemporarily() {
        // Starting a new reveal cancels any reveal that is still in progress.
        disposeTemporaryAnnotationHideDisposable()
        if (!hasSelection) {
            return
        }
        val annotationRenderingCoordinator = pageLayout.annotationRenderingCoordinator
        val mainThreadScheduler = AndroidSchedulers.mainThread()
        // Timing: the fade-out starts on subscribe and lasts 300 ms. After 1000 - 300 = 700 ms the
        // fade-in starts, and it lasts another 300 ms. The whole sequence therefore takes about
        // 1300 ms before doFinally runs.
        temporaryAnnotationHideDisposable = Completable.fromAction {
            // Creates a new view of the edited annotation and returns it to the page.
            val editedAnnotation = selectedAnnotations.first()
            val annotationView =
                annotationRenderingCoordinator.createAnnotationView(editedAnnotation)
            annotationRenderingCoordinator.enableRenderingForAnnotations(
                listOf(editedAnnotation),
                AnnotationRenderingCoordinator.OnPageRenderedListener {
                    annotationRenderingCoordinator.returnAnnotationViewsToPage(
                        listOf(annotationView),
                        false
                    )
                }
            )
        }.doOnSubscribe {
            selectionView.alpha = SELECTION_VIEW_VISIBLE_ALPHA
            ViewCompat.animate(selectionView).alpha(SELECTION_VIEW_INVISIBLE_ALPHA).setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
        }.delay(Z_INDEX_REVEAL_DURATION_MS - Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, mainThreadScheduler)
            .andThen(
                Completable.fromAction {
                    selectionView.alpha = SELECTION_VIEW_INVISIBLE_ALPHA
                    ViewCompat.animate(selectionView).alpha(SELECTION_VIEW_VISIBLE_ALPHA).setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
                }
            )
            .delay(Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, mainThreadScheduler)
            .doFinally {
                // Disable the page rendering again and re-extract the view while still selected.
                val editedAnnotation = selectedAnnotations[0]
                annotationRenderingCoordinator.disableRenderingForAnnotations(
                    listOf(editedAnnotation)
                ) {
                    if (hasSelection) {
                        extractAnnotationIntoView(editedAnnotation)
                    }
                }
            }.subscribe()
        // Adding the subscription to the composite lets recycle cancel a reveal that is still
        // running.
        pageEditorSubscriptions.add(temporaryAnnotationHideDisposable!!)
    }

    private fun AnnotationView<*>.asFreeTextAnnotationView(): FreeTextAnnotationView? {
        return when (this) {
            is ScalableFreeTextAnnotationView -> asFreeTextAnnotationView()
            is FreeTextAnnotationView -> this
            else -> null
        }
    }

    fun refreshSelectedAnnotationViews() {
        selectedAnnotationViews.forEach {
            refreshSelectedAnnotationView(it)
        }
    }

    fun refreshSelectedAnnotationView(annotation: Annotation) {
        selectedAnnotationViews.forEach { annotationView ->
            if (annotationView.getAnnotation()
                    ?.let { it.objectNumber == annotation.objectNumber } == true ||
                annotationView.getAnnotation() === annotation
            ) {
                refreshSelectedAnnotationView(annotationView)
            }
        }
    }

    private fun refreshSelectedAnnotationView(selectedView: AnnotationView<*>) {
        val layoutProperties = selectedView.asView().layoutParams as OverlayLayoutParams
        val annotation = selectedView.getAnnotation() ?: return
        val oldRect = layoutProperties.pageRect.getPageRect()
        val newRect = annotation.boundingBox
        // Even when the bounds are unchanged, the view is refreshed, so that content changes such
        // as text size still reach the view.
        if (oldRect == newRect) {
            // The bounds didn't change, the selection box doesn't need a refresh.
            if (isTouching.not()) {
                // Don't update bounding box while the user is touching it.
                selectedView.refreshBoundingBox()
            }
            // If we don't trigger the refresh the text annotation might be stuck on the same size.
            selectedView.refresh()
        } else {
            if (isTouching.not()) {
                // Don't update bounding box while the user is touching it.
                selectedView.refreshBoundingBox()
            }
            // The bounds changed, so the selection handles have to be laid out again.
            selectionPresenter.refresh()
            // If we don't trigger the refresh the text annotation might be stuck on the same size.
            selectedView.refresh()
        }
    }

    fun updateView() {
        val selectionView = selectionView
        // Notify about changes of the viewport.
        selectionView.onPageViewUpdated(pageLayout.getPdfToViewTransformation(pdfToViewMatrix), pageLayout.zoomScale)
        measurementsSnapper?.updateSnappingThreshold(pdfToViewMatrix)
    }

    fun hasSelection(): Boolean {
        return hasSelection
    }

    private val isInRectangleSelectionMode: Boolean
        get() = selectionPresenter.isInRectangleSelectionMode

    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Every new touch dismisses the popup toolbar and resets the reference point and
                // time that the long-press drag uses.
                documentView.dismissActivePopupToolbar()
                previousX = ev.x
                previousY = ev.y
                clickDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // A move only drives the selection once the long-press timeout has passed since
                // the down event, and only while onScroll is not already moving it. This is the
                // path that drags an annotation right after a long press selects it. A move that
                // comes before the timeout returns false at once, so the selection view never sees
                // it.
                if (System.currentTimeMillis() - clickDownTime >= ViewConfiguration.getLongPressTimeout() && !isAnnotationMovingOnScroll) {
                    selectionEditMode?.let {
                        documentView.dismissActivePopupToolbar()
                        // Move by the distance since the last event.
                        val distanceX = ev.x - previousX
                        val distanceY = ev.y - previousY
                        // The reference point is moved forward on every event, so each move adds
                        // only its own step instead of the whole distance since the down event.
                        previousX = ev.x
                        previousY = ev.y
                        val pdfDeltaX = TransformationUtils.convertViewSizeToPdfSize(distanceX, pdfToViewMatrix)
                        val pdfDeltaY = -TransformationUtils.convertViewSizeToPdfSize(distanceY, pdfToViewMatrix)
                        selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(it, ev, pdfDeltaX, pdfDeltaY)
                    }
                } else {
                    return false
                }
            }
        }

        // In multi-selection mode the event is left to the gesture handling.
        if (isMultiSelectionModeActive) {
            return false
        }
        return if (hasSelection && selectionView.isInView(ev)) {
            selectionView.dispatchTouchEvent(ev)
        } else {
            // If we don't have a selection or the tap is not within the selection view just return false so we won't block the children of PageLayout to
            // receive events.
            false
        }
    }

    override fun onTextChange(text: String) {
        selectedAnnotations.forEach {
            if (it is FreeTextAnnotation) {
                // Every free text annotation in the selection is synchronised, not only the one
                // being typed in.
                it.internal?.synchronizeToNativeObjectIfAttached(true)
            }
        }
    }

    override fun onScrollTo(pdfRect: RectF) {
        // Scroll on the next animation frame, as long as there is still a selection.
        ViewCompat.postOnAnimation(pageLayout) {
            // The scroll runs a frame later, so it is skipped if the selection was cleared in the
            // meantime.
            if (!hasSelection) return@postOnAnimation
            pageLayout.ensurePDFRectVisible(pdfRect, true)
        }
    }

    override fun isReselecting(): Boolean {
        return isReselecting
    }

    private fun setDocument(document: InternalPdfDocument) {
        // Annotations are only editable if the license, the configuration and the document permissions allow it.
        var editableAnnotationTypes: EnumSet<AnnotationType> = EnumSet.noneOf(AnnotationType::class.java)
        // Nothing is editable unless the license, the configuration and the document permission
        // all allow it. An empty configured set falls back to the default types.
        if (Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration) &&
            document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS)
        ) {
            val setTypes = configuration.editableAnnotationTypes
            if (setTypes.size > 0) {
                editableAnnotationTypes.addAll(configuration.editableAnnotationTypes)
            } else {
                editableAnnotationTypes = DEFAULT_EDITABLE_ANNOTATION_TYPES
            }
        }
        annotationHitDetector.setEditableAnnotationTypes(editableAnnotationTypes)
    }

    /**
     * @param annotation The annotation that should be checked.
     * @return Whether the provided annotation is currently rendered. If an annotation isn't rendered it can't be selected or hit detected either.
     */
    private fun isRendered(annotation: Annotation): Boolean {
        return annotationHitDetector.isRendered(annotation)
    }

    /**
     * @param annotation The annotation that should be checked.
     * @return Whether the provided annotation is editable at all.
     */
    private fun isEditable(annotation: Annotation): Boolean {
        return annotationHitDetector.isEditable(annotation)
    }

    /**
     * Determines whether an event touched over currently selected annotation or not.
     *
     * @param event motion event that needs to be checked
     * @return Returns true if the given motion event touches over selected annotation, returns false in other cases
     */
    fun isTouchOnSelectedAnnotation(event: MotionEvent): Boolean {
        val selectedAnnotations = getSelectedAnnotations()
        // Empty list when there is no selection, there is no annotations to be touched
        if (selectedAnnotations.isEmpty()) return false
        val touchedAnnotations = annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix, true)
        if (touchedAnnotations.isEmpty()) return false
        for (annotation in selectedAnnotations) {
            if (touchedAnnotations.contains(annotation)) return true
        }
        return false
    }

    /**
     * Gives all the touched annotations for the rectangle created by the given annotation points.
     *
     * @param pdfRect (pdf points) the annotation points represents rectangle to be checked for the touch with the annotations
     * @param includeNonEditableAnnotations does this includes the non editable annotations
     * @return list of touched annotations for the given rectangle.
     */
    fun getTouchedAnnotationsForRectangle(
        pdfRect: RectF,
        includeNonEditableAnnotations: Boolean = false
    ): List<Annotation> {
        return annotationHitDetector.getTouchedAnnotationsForRectangle(pdfRect, includeNonEditableAnnotations)
    }

    /**
     * @param ev The MotionEvent to look for annotations at
     * @return The prioritized touched Annotation. If no annotation is found, null.
     */
    fun getTouchedAnnotationWithPriority(ev: MotionEvent): Annotation? {
        val hitAnnotations = annotationHitDetector.getTouchedAnnotations(ev, pdfToViewMatrix, true)
        if (hitAnnotations.isEmpty()) {
            return null
        }
        // The key sorts false before true, so annotations that are not BaseRectsAnnotation come
        // first. The sort is stable, so the hit detector's order is kept inside each of the two
        // groups. A shape lying over highlighted text therefore wins the tap.
        Collections.sort(
            hitAnnotations,
            object : Comparator<Annotation> {
                override fun compare(first: Annotation, second: Annotation): Int {
                    // Text markup annotations are ranked below other annotations.
                    return (first is BaseRectsAnnotation).compareTo(second is BaseRectsAnnotation)
                }
            }
        )
        // The list is known to be non-empty here, because the empty case returned null above.
        return hitAnnotations[0]
    }

    /**
     * Checks whether the annotation may be edited with the current configuration.
     */
    private fun canBeSelected(annotation: Annotation): Boolean {
        return Modules.getFeatures().canEditAnnotation(configuration, annotation)
    }

    // region AnnotationActions

    /** Copy, if supported, the selected annotations. */
    private fun copySelectedAnnotations() {
        val copyPasteManager = documentView.copyPasteManager
        copyPasteManager?.copyAnnotations(selectedAnnotations)
    }

    /** Delete the selected annotations. */
    private fun deleteSelectedAnnotations() {
        val selectionBackup = selectedAnnotations.toList()
        // Calling it with no annotations clears the current selection and selects nothing. The
        // backup keeps the list for the delete.
        setSelectedAnnotations()
        documentView.annotationEditingHandler.deleteAnnotations(selectionBackup)
    }

    /** Group selected annotations. */
    private fun groupSelectedAnnotations() {
        // Recording around the group change makes grouping a single undoable edit.
        val editRecorder = AnnotationPropertyEditRecorder.forAnnotations(selectedAnnotations, onEditRecordedListener)
        val groupId = Annotation.makeNewGroupId()
        editRecorder.startRecording()
        selectedAnnotations.forEach { it.group = groupId }
        editRecorder.stopRecording()
    }

    /** Ungroup selected annotations. */
    private fun ungroupSelectedAnnotations() {
        // Ungrouping is recorded in the same way, so undo restores the group ids.
        val editRecorder = AnnotationPropertyEditRecorder.forAnnotations(selectedAnnotations, onEditRecordedListener)
        editRecorder.startRecording()
        selectedAnnotations.forEach { it.group = null }
        editRecorder.stopRecording()
    }

    /**
     * Test if the provided list of annotations allows for a group to be removed.
     *
     * @param annotations Annotations to test.
     * @return **true** if one or more of the provided annotations is part of a group. **false** otherwise.
     */
    private fun canUngroup(annotations: List<Annotation>): Boolean {
        return annotations.any { annotation -> isPartOfGroup(annotation) }
    }

    /**
     * Test if the provided list of annotations allows for a group to be created.
     *
     * @param annotations Annotations to test.
     * @return **true** if there are 2 or more annotations and either:
     *
     *  * one or more of them are not part of a group, or
     *  * they are part of more than one group.
     *
     * **false** otherwise
     */
    private fun canGroup(annotations: List<Annotation>): Boolean {
        // For example, the annotations {A, B} with no groups can be grouped. A and B in groups g1
        // and g2 can be grouped. A and B that are both in g1 cannot.
        if (annotations.size >= 2) {
            // Any annotation outside of a group can be grouped.
            if (annotations.any { annotation -> !isPartOfGroup(annotation) }) {
                return true
            }
            // All are grouped: grouping is only possible if they span more than one group.
            return groups(annotations).size > 1
        }
        return false
    }

    private fun isPartOfGroup(annotation: Annotation): Boolean {
        return annotation.group != null
    }

    private fun groups(annotations: List<Annotation>): Set<String> {
        return annotations.mapNotNull { annotation -> annotation.group }.toSet()
    }

    // endregion

    /**
     * Releases the selection and the subscriptions.
     */
    override fun recycle() {
        unregisterUndoHistoryListener()
        // The listener is removed first, so undo changes cannot reselect while the selection is
        // being torn down. The recycling clear then detaches the layout straight away.
        clearSelection(true, false, true)
        initialPageRendered = false
        pageEditorSubscriptions.clear()
    }

    // region OnUndoHistoryChangeListener

    private fun registerUndoHistoryListener() {
        (onEditRecordedListener as? UndoManager)?.addOnUndoHistoryChangeListener(this)
    }

    private fun unregisterUndoHistoryListener() {
        (onEditRecordedListener as? UndoManager)?.removeOnUndoHistoryChangeListener(this)
    }

    override fun onUndoHistoryChanged(undoManager: UndoManager) {
        // After undo or redo, group members that were restored are added to the selection, so a
        // group is never left half selected.
        if (this.selectedAnnotations.any { isPartOfGroup(it) }) {
            val needToAddToSelection = HashSet<Annotation>()
            for (group in groups(this.selectedAnnotations)) {
                val allMembersOfGroup = annotationHitDetector.getAllMembersOfGroup(group)
                if (allMembersOfGroup != null) {
                    needToAddToSelection.addAll(allMembersOfGroup.filterNot { this.selectedAnnotations.contains(it) })
                }
            }
            if (needToAddToSelection.isNotEmpty()) {
                setSelectedAnnotations(this.selectedAnnotations + needToAddToSelection)
            }
        }
    }

    // endregion

    /**
     * Called once the page has been rendered, so the selection can be shown.
     */
    fun onPageRendered() {
        initialPageRendered = true
        // Show selection view.
        selectionView.visibility = View.VISIBLE
    }

    companion object {
        /** Annotation types that are editable by default. */
        private val DEFAULT_EDITABLE_ANNOTATION_TYPES: EnumSet<AnnotationType> = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.REDACT
        )

        /** Annotation types that are extracted into views when selected. */
        private val ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS: EnumSet<AnnotationType> = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.REDACT
        )

        /**
         * Timing of the temporary reveal of the page rendering: the selection layer fades out and in
         * with the animation duration, the whole reveal lasts the reveal duration plus the fade in.
         */
        private const val Z_INDEX_REVEAL_ANIMATION_DURATION_MS: Long = 300
        private const val Z_INDEX_REVEAL_DURATION_MS: Long = 1000
        private const val SELECTION_VIEW_VISIBLE_ALPHA = 1f
        private const val SELECTION_VIEW_INVISIBLE_ALPHA = 0f

        /**
         * Returns whether an annotation is extracted into a view that is shown in the
         * selection layout on top of the page rendering.
         *
         * @return true, if the annotation should be extracted into a view.
         */
        @JvmStatic
        fun isAnnotationExtractableToSelectionLayout(annotation: Annotation): Boolean {
            return ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS.contains(annotation.type)
        }
    }
}
