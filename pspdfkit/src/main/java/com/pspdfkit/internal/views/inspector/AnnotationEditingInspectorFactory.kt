package com.pspdfkit.internal.views.inspector

import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * Builds the inspector views that edit the selected annotations. Views are offered for the
 * properties the annotation type's configuration has; they start with the values of the first
 * annotation, and a picked value is applied to every selected annotation as one recorded edit.
 * All selected annotations must have the same type, otherwise no views are built.
 */
internal class AnnotationEditingInspectorFactory(override val controller: AnnotationEditingController) :
    AnnotationInspectorFactoryBase(controller) {

    private var zIndexInspectorView: ZIndexInspectorView? = null

    fun getInspectorViews(annotations: List<Annotation>): List<PropertyInspectorView> {
        val first = annotations.firstOrNull() ?: return emptyList()
        if (annotations.any { it.type != first.type }) return emptyList()
        val type = first.type
        val inspectorViews = ArrayList<PropertyInspectorView>()
        val addPicker = AddPickerFilter(inspectorViews)

        val fontConfiguration = annotationConfiguration.get(type, AnnotationFontConfiguration::class.java)
        if (fontConfiguration != null) {
            addPicker(createFontPicker(fontConfiguration, PresentationUtils.getAnnotationFont(first)) { font ->
                applyToAnnotations(annotations, FontUpdate(font, this))
            })
        }
        val overlayTextConfiguration = annotationConfiguration.get(type, AnnotationOverlayTextConfiguration::class.java)
        addPicker(createOverlayTextPicker(overlayTextConfiguration, PresentationUtils.getAnnotationOverlayText(first)) { _, text ->
            applyToAnnotations(annotations, OverlayTextUpdate(text))
        })
        addPicker(createRepeatOverlayTextPicker(overlayTextConfiguration, PresentationUtils.getAnnotationRepeatOverlayText(first)) { _, selected ->
            applyToAnnotations(annotations, RepeatOverlayTextUpdate(selected))
        })
        addPicker(
            createForegroundColorPicker(
                annotationConfiguration.get(type, AnnotationColorConfiguration::class.java),
                PresentationUtils.getAnnotationColor(first),
                type == AnnotationType.FREETEXT
            ) { _, color -> applyToAnnotations(annotations, ForegroundColorUpdate(color)) }
        )
        addPicker(
            createOutlineColorPicker(
                annotationConfiguration.get(type, AnnotationOutlineColorConfiguration::class.java),
                PresentationUtils.getAnnotationOutlineColor(first)
            ) { _, color -> applyToAnnotations(annotations, OutlineColorUpdate(color)) }
        )
        val fillColorConfiguration = annotationConfiguration.get(type, AnnotationFillColorConfiguration::class.java)
        val lineEnds = PresentationUtils.getLineEnds(first)
        if (lineEnds == null) {
            addPicker(createFillColorPicker(fillColorConfiguration, first.fillColor) { _, color ->
                applyToAnnotations(annotations, FillColorUpdate(color))
            })
        }
        addPicker(
            createThicknessPicker(
                annotationConfiguration.get(type, AnnotationThicknessConfiguration::class.java),
                PresentationUtils.getAnnotationThickness(first).toFloat()
            ) { _, value -> applyToAnnotations(annotations, ThicknessUpdate(value, this)) }
        )
        addPicker(
            createTextSizePicker(
                annotationConfiguration.get(type, AnnotationTextSizeConfiguration::class.java),
                PresentationUtils.getAnnotationTextSize(first).toFloat()
            ) { _, value -> applyToAnnotations(annotations, TextSizeUpdate(value, this)) }
        )
        val borderStylePreset = BorderStylePreset(first.borderStyle, first.borderEffect, first.borderEffectIntensity, first.borderDashArray)
        addPicker(
            createBorderStylePicker(
                annotationConfiguration.get(type, AnnotationBorderStyleConfiguration::class.java),
                borderStylePreset
            ) { _, preset -> applyToAnnotations(annotations, BorderStyleUpdate(preset), BorderEffectUpdate(preset), BorderDashUpdate(preset)) }
        )
        if (lineEnds != null) {
            val lineEndsConfiguration = annotationConfiguration.get(type, AnnotationLineEndsConfiguration::class.java)
            val otherLineEnd = Ref.ObjectRef<LineEndType>()
            addPicker(
                createLineEndPicker(
                    lineEndsConfiguration, lineEnds.first,
                    LocalizationUtils.getString(context, R.string.pspdf__picker_line_start), true
                ) { _, lineEnd -> applyToAnnotations(annotations, StartLineEndUpdate(lineEnd, otherLineEnd)) }
            )
            addPicker(
                createLineEndPicker(
                    lineEndsConfiguration, lineEnds.second,
                    LocalizationUtils.getString(context, R.string.pspdf__picker_line_end), false
                ) { _, lineEnd -> applyToAnnotations(annotations, EndLineEndUpdate(lineEnd, otherLineEnd)) }
            )
            addPicker(createLineEndFillColorPicker(fillColorConfiguration, first.fillColor) { _, color ->
                applyToAnnotations(annotations, LineEndsFillColorUpdate(color))
            })
        }
        addPicker(
            createAlphaPicker(annotationConfiguration.get(type, AnnotationAlphaConfiguration::class.java), first.alpha) { _, value ->
                applyToAnnotations(annotations, AlphaPickedAction(value / 100f))
            }
        )
        // The drawing order can only be changed for a single annotation.
        zIndexInspectorView = null
        if (annotations.size == 1) {
            createZIndexPicker(annotationConfiguration.get(type, AnnotationConfiguration::class.java)) { _, move ->
                moveAnnotation(first, move)
            }?.let {
                zIndexInspectorView = it
                inspectorViews.add(it)
                checkZIndexReorderingButtonsEnabled(first)
            }
        }
        return inspectorViews
    }

    /** Applies [updates] to every annotation as one recorded edit; saves when anything changed. */
    private fun applyToAnnotations(annotations: List<Annotation>, vararg updates: (Annotation) -> Boolean) {
        controller.startRecording()
        var changed = false
        for (annotation in annotations) {
            for (update in updates) {
                if (update(annotation)) changed = true
            }
        }
        controller.stopRecording()
        if (changed) controller.saveCurrentlySelectedAnnotations()
    }

    private fun moveAnnotation(annotation: Annotation, move: ZIndexInspectorView.Move) {
        val annotationProvider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = annotationProvider.getZIndex(annotation)
        val lastIndex = annotationProvider.getAnnotations(annotation.pageIndex).size - 1
        val target = when (move) {
            ZIndexInspectorView.Move.MOVE_TO_BACK -> 0
            ZIndexInspectorView.Move.MOVE_BACKWARD -> zIndex - 1
            ZIndexInspectorView.Move.MOVE_FORWARD -> zIndex + 1
            ZIndexInspectorView.Move.MOVE_TO_FRONT -> lastIndex
        }.coerceIn(0, maxOf(lastIndex, 0))
        if (target == zIndex) return
        annotationProvider.moveAnnotationAsync(annotation, target)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ZIndexEditingObserver(this, annotation, zIndex, annotationProvider))
    }

    /** Enables the drawing order buttons that can move [annotation]: not back at the back, not forward at the front. */
    fun checkZIndexReorderingButtonsEnabled(annotation: Annotation) {
        val view = zIndexInspectorView ?: return
        val annotationProvider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = annotationProvider.getZIndex(annotation)
        val lastIndex = annotationProvider.getAnnotations(annotation.pageIndex).size - 1
        view.setBackwardButtonsEnabled(zIndex > 0)
        view.setForwardButtonsEnabled(zIndex < lastIndex)
    }

    /**
     * Collects non-null inspector views into the shared list.
     */
    private class AddPickerFilter(
        private val inspectorViews: MutableList<PropertyInspectorView>
    ) : Function1<PropertyInspectorView?, Boolean> {
        override fun invoke(view: PropertyInspectorView?): Boolean {
            // Null views are dropped and report false, as when nothing was added.
            return if (view != null) {
                inspectorViews.add(view)
            } else false
        }
    }

    private class AlphaPickedAction(
        private val newAlpha: Float
    ) : Function1<Annotation, Boolean> {
        /**
         * Returns whether the alpha changed, so an equal value counts as no edit.
         */
        override fun invoke(annotation: Annotation): Boolean {
            if (annotation.alpha == newAlpha) {
                return false
            }
            annotation.alpha = newAlpha
            return true
        }
    }

    /**
     * Applies only the preset's dash array, leaving style and effect unchanged.
     */
    private class BorderDashUpdate(
        private val value: BorderStylePreset
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            it.borderDashArray = value.dashArray
            return true
        }
    }

    private class BorderEffectUpdate(
        private val value: BorderStylePreset
    ) : Function1<Annotation, Boolean> {
        /**
         * Effect and intensity are set together so the preset's pair stays consistent; always reports
         * a change.
         */
        override fun invoke(it: Annotation): Boolean {
            it.borderEffect = value.borderEffect
            it.setBorderEffectIntensity(value.borderEffectIntensity)
            return true
        }
    }

    /**
     * Applies only the preset's border style; dash and effect have their own updates.
     */
    private class BorderStyleUpdate(
        private val value: BorderStylePreset
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            it.borderStyle = value.borderStyle
            return true
        }
    }

    /**
     * Replaces the end line end while keeping the current start, which is reported through
     * firstLineEndRef.
     */
    private class EndLineEndUpdate(
        private val value: LineEndType,
        private val firstLineEndRef: Ref.ObjectRef<LineEndType>
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            // Null when the annotation has no line ends; then nothing is set and false is returned.
            val lineEnds = PresentationUtils.getLineEnds(it)
            // Keeps the start line end, and reports it back once the end line end was applied.
            return if (lineEnds != null && PresentationUtils.setLineEnds(
                    it,
                    lineEnds.first,
                    value
                )
            ) {
                // Written only after setLineEnds succeeded, so the reference stays untouched on
                // failure.
                firstLineEndRef.element = lineEnds.first
                true
            } else false
        }
    }

    /**
     * Sets the fill color unconditionally and always reports a change.
     */
    private class FillColorUpdate(
        private val value: Int
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            it.fillColor = value
            return true
        }
    }

    /**
     * Font changes may resize the annotation, so the page size and configuration are passed along.
     */
    private class FontUpdate(
        private val selectedFont: Font,
        private val factory: AnnotationEditingInspectorFactory
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            return PresentationUtils.setAnnotationFont(
                it,
                selectedFont,
                factory.controller.fragment.document?.getPageSize(it.pageIndex),
                factory.controller.fragment.getAnnotationConfiguration()
            )
        }
    }

    /**
     * Sets the main color unconditionally, even when it equals the current one.
     */
    private class ForegroundColorUpdate(
        private val value: Int
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            it.color = value
            return true
        }
    }

    /**
     * Line end fill uses the annotation's fill color property; always reports a change.
     */
    private class LineEndsFillColorUpdate(
        private val value: Int
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            it.fillColor = value
            return true
        }
    }

    /**
     * Outline color is set through PresentationUtils; the result is always reported as changed.
     */
    private class OutlineColorUpdate(
        private val value: Int
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            PresentationUtils.setAnnotationOutlineColor(it, value)
            return true
        }
    }

    private class OverlayTextUpdate(
        private val value: String
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            // The helper's result decides whether this counts as a change.
            return PresentationUtils.setAnnotationOverlayText(it, value)
        }
    }

    private class RepeatOverlayTextUpdate(
        private val isSelected: Boolean
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            // Toggles overlay text repetition; the helper's result decides whether anything changed.
            return PresentationUtils.setAnnotationRepeatOverlayText(it, isSelected)
        }
    }

    /**
     * Replaces the start line end while keeping the current end, which is reported through
     * secondLineEndRef.
     */
    private class StartLineEndUpdate(
        private val value: LineEndType,
        private val secondLineEndRef: Ref.ObjectRef<LineEndType>
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            // Null when the annotation has no line ends; then nothing is set and false is returned.
            val lineEnds = PresentationUtils.getLineEnds(it)
            // Keeps the end line end, and reports it back once the start line end was applied.
            return if (lineEnds != null && PresentationUtils.setLineEnds(
                    it,
                    value,
                    lineEnds.second
                )
            ) {
                // Written only after setLineEnds succeeded, so the reference stays untouched on
                // failure.
                secondLineEndRef.element = lineEnds.second
                true
            } else false
        }
    }

    /**
     * Text size may change the annotation bounds, so page size and configuration are passed.
     */
    private class TextSizeUpdate(
        private val value: Int,
        private val factory: AnnotationEditingInspectorFactory
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            return PresentationUtils.setAnnotationTextSize(
                it,
                value,
                factory.controller.fragment.document?.getPageSize(it.pageIndex),
                factory.controller.fragment.getAnnotationConfiguration()
            )
        }
    }

    /**
     * Thickness may change the annotation bounds, so page size and configuration are passed.
     */
    private class ThicknessUpdate(
        private val value: Int,
        private val factory: AnnotationEditingInspectorFactory
    ) : Function1<Annotation, Boolean> {
        override fun invoke(it: Annotation): Boolean {
            return PresentationUtils.setAnnotationThickness(
                it,
                value,
                factory.controller.fragment.document?.getPageSize(it.pageIndex),
                factory.controller.fragment.getAnnotationConfiguration()
            )
        }
    }

    /**
     * Completion handler for a z-index reorder; zIndex is the annotation's index before the move,
     * compared with its new one on completion.
     */
    private class ZIndexEditingObserver(
        private val factory: AnnotationEditingInspectorFactory,
        private val annotation: Annotation,
        private val zIndex: Int,
        private val annotationProvider: AnnotationProvider,
    ) : CompletableObserver {
        override fun onSubscribe(d: Disposable) {
            factory.controller.showEditedAnnotationPositionOnThePage(annotation.pageIndex)
        }

        override fun onComplete() {
            // Buttons are rechecked first so up/down controls reflect the new position before the edit
            // is recorded.
            factory.checkZIndexReorderingButtonsEnabled(annotation)
            // Records old and new z-index, reading the new one from the provider after the reorder
            // finished.
            factory.controller.recordAnnotationZIndexEdit(
                annotation,
                zIndex,
                annotationProvider.getZIndex(annotation)
            )
        }

        override fun onError(e: Throwable) {
            // Failures are only logged; the buttons and recorded edits stay unchanged.
            PdfLog.e("PSPDFKit.Annotations", "Annotation z-index reordering action could not be performed", e)
        }
    }
}
