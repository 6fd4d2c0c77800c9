package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.util.SparseArray

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.utils.Size

import kotlin.math.min

/**
 * An annotation edit mode defines a behaviour for moving or resizing one or more annotations.
 *
 * @param lockTop Whether the top side of the selection should remain fixed when scaling.
 * @param lockRight Whether the right side of the selection should remain fixed when scaling.
 * @param lockLeft Whether the left side of the selection should remain fixed when scaling.
 * @param lockBottom Whether the bottom side of the selection should remain fixed when scaling.
 * @param selectionBoundingBox The bounding box of the original selection.
 * @param annotations The annotations that are being moved or scaled.
 */
class EditMode private constructor(
    val editModeHandle: EditModeHandle,
    val lockTop: Boolean,
    val lockRight: Boolean,
    val lockLeft: Boolean,
    val lockBottom: Boolean,
    val selectionBoundingBox: RectF,
    val annotations: List<Annotation>
) {

    private class OriginalAnnotationBoundingBox(
        val originalBoundingBox: RectF,
        val minSizeForResizing: Size
    )

    /**
     * Keyed by annotation object number, so two annotations sharing a number keep only the last
     * one's entry.
     */
    private val originalBoundingBoxes = SparseArray<OriginalAnnotationBoundingBox>()

    init {
        annotations.forEach {
            val bbox = it.boundingBox
            // The bounding box is copied, so later moves of the annotation leave the original box
            // unchanged for computing deltas.
            originalBoundingBoxes.set(
                it.objectNumber,
                OriginalAnnotationBoundingBox(
                    RectF(bbox),
                    calculateMinSizeForAnnotationResize(it, bbox)
                )
            )
        }
    }

    /** Snapped delta on the X axis. */
    var snappedDeltaX = 0f

    /** Snapped delta on the Y axis. */
    var snappedDeltaY = 0f

    /** Creates an edit mode without a scale or edit handle.  */
    private constructor(
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(
        EditModeHandle(),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        annotations
    )

    /** Creates an edit mode using a scale handle.  */
    private constructor(
        touchedScaleHandle: ScaleHandle?,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(
        EditModeHandle(scaleHandle = touchedScaleHandle),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        annotations
    )

    /** Creates an edit mode using an edit handle.  */
    constructor(
        editHandleIndex: Int,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF
    ) : this(
        EditModeHandle(editHandle = editHandleIndex),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        listOf<Annotation>()
    )

    /**
     * Returns null for annotations that were not part of this edit mode when it was created.
     */
    fun getOriginalBoundingBox(annotation: Annotation): RectF? {
        return originalBoundingBoxes.get(annotation.objectNumber)?.originalBoundingBox
    }

    fun getMinSize(annotation: Annotation): Size? {
        return originalBoundingBoxes.get(annotation.objectNumber)?.minSizeForResizing
    }

    /**
     * Compares only the lock flags and the handle; the selection box, annotations and snapped
     * deltas are ignored, so two drags on different selections are equal.
     */
    override fun equals(other: Any?): Boolean {
        val editMode = other as? EditMode ?: return false

        return editMode.lockBottom == lockBottom &&
            editMode.lockLeft == lockLeft &&
            editMode.lockRight == lockRight &&
            editMode.lockTop == lockTop &&
            editMode.editModeHandle == editModeHandle
    }

    /** Minus one is the default edit handle index and means no edit handle is set. */
    val isScaleOrEditHandleSet: Boolean
        get() = editModeHandle.scaleHandle != null || editModeHandle.editHandle != -1

    companion object {

        /**
         * Creates an edit mode for scaling using a touched scale handle.
         *
         * The resulting edit mode will lock the necessary sides of the selection depending on where the
         * touched handle was located.  If no handle was touched when moving, use [drag] instead.
         *
         * @param touchedScaleHandle The handle that was touched.
         * @param selectionBoundingBox The bounding box of the overall selection.
         * @param annotations A list of annotations for which we want to create an edit mode.
         * @return An appropriate edit mode.
         */
        fun scaleWithHandle(
            touchedScaleHandle: ScaleHandle,
            selectionBoundingBox: RectF,
            annotations: List<Annotation>
        ): EditMode {
            // Lock the sides opposite to the touched scale handle.
            var lockTop = false
            var lockRight = false
            var lockLeft = false
            var lockBottom = false

            // Corner handles lock the two opposite sides and edge handles lock three, so only the
            // touched side or corner moves. For example, BOTTOM_RIGHT locks top and left.
            when (touchedScaleHandle) {
                ScaleHandle.TOP_LEFT -> {
                    lockRight = true
                    lockBottom = true
                }
                ScaleHandle.TOP_CENTER -> {
                    lockRight = true
                    lockLeft = true
                    lockBottom = true
                }
                ScaleHandle.TOP_RIGHT -> {
                    lockLeft = true
                    lockBottom = true
                }
                ScaleHandle.CENTER_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockBottom = true
                }
                ScaleHandle.CENTER_RIGHT -> {
                    lockTop = true
                    lockLeft = true
                    lockBottom = true
                }
                ScaleHandle.BOTTOM_LEFT -> {
                    lockTop = true
                    lockRight = true
                }
                ScaleHandle.BOTTOM_CENTER -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = true
                }
                ScaleHandle.BOTTOM_RIGHT -> {
                    lockTop = true
                    lockLeft = true
                }
                else -> {
                }
            }

            return EditMode(
                touchedScaleHandle,
                lockTop,
                lockRight,
                lockLeft,
                lockBottom,
                selectionBoundingBox,
                annotations
            )
        }

        /**
         * Creates an edit mode for moving annotations around.
         * In this mode, no sides are locked.
         *
         * @return An appropriate edit mode.
         */
        @JvmStatic
        fun drag(): EditMode {
            // A drag keeps no original boxes, so getOriginalBoundingBox and getMinSize return null
            // for every annotation.
            return EditMode(false, false, false, false, RectF(), listOf<Annotation>())
        }

        fun editWithHandle(editHandleIndex: Int): EditMode {
            // An edit handle mode also starts with no annotations and an empty selection box.
            return EditMode(editHandleIndex, false, false, false, false, RectF())
        }

        /** Returns the annotation's minimum size, capped to the size of the given (sorted) bounding box. */
        fun calculateMinSizeForAnnotationResize(annotation: Annotation, bbox: RectF): Size {
            // Sorting mutates the passed box in place, so width and height are non-negative. This
            // also reorders the copy stored in init.
            bbox.sort()
            val minDelta = annotation.minimumSize
            // The minimum is capped by the current size, so a box already smaller than the minimum
            // can still be resized. For example, a minimum of 32 by 32 on a 20 by 50 box gives 20
            // by 32.
            return Size(
                min(minDelta.width, bbox.width()),
                min(minDelta.height, bbox.height())
            )
        }
    }
}
