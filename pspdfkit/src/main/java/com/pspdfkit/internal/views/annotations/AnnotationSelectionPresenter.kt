package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/** Logic for display and modifications of selection UI. */
internal interface AnnotationSelectionPresenter {

    val isEditingEnabled: Boolean

    val isWritingModeActive: Boolean

    fun isRotationHandleVisible(): Boolean

    fun getMaintainAspectRatio(): Boolean

    fun refreshResizeGuidesFlags()

    fun setIsWritingModeActive(writingModeActive: Boolean)

    var touchedHandle: EditModeHandle

    fun hideTouchedHandle(hide: Boolean)

    fun updateSelectionBoundingBox()

    /**
     * Returns whether the bounding box change was applied; a null scaler means content is not
     * rescaled.
     */
    fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean

    fun applyUnsavedChanges()

    fun canUseEditHandles(): Boolean

    /**
     * The handle is passed as an Int rather than a typed handle, unlike showScaleHandle.
     */
    fun showEditHandle(editHandle: Int): Boolean

    fun showScaleHandle(scaleHandle: ScaleHandle): Boolean

    fun setResizeEnabled(resizeEnabled: Boolean)

    fun canResizeSelection(): Boolean

    fun canDragSelection(): Boolean

    fun refresh()

    fun refreshSelectionResizable()

    fun getShowBoundingBox(): Boolean
    fun setShowBoundingBox(show: Boolean)

    fun getPageRotation(): Int
    fun setPageRotation(pageRotation: Int)

    fun isAnnotationCallout(): Boolean

    // Rectangle selection support
    val isInRectangleSelectionMode: Boolean

    /**
     * Null when no rectangle is currently being dragged for multi selection.
     */
    val draggedRectangleForMultiSelection: RectF?

    /**
     * Sets a listener that can be used to monitor changes of the dragged rectangle for multi selection,
     * so UI can be properly drawn.
     */
    fun setMultiSelectionRectangleChangedListener(listener: MultiSelectionRectangleChangedListener?)

    /** Used to monitor the start, change and end of dragged rectangle for multi selection. */
    interface MultiSelectionRectangleChangedListener {
        // Called once when a drag begins, with the theme used to draw the rectangle.
        fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration)

        // May be called repeatedly while dragging, each time with the current rectangle.
        fun onMultiSelectionRectangleChanged(rect: RectF)

        fun onMultiSelectionRectangleFinished()
    }
}
