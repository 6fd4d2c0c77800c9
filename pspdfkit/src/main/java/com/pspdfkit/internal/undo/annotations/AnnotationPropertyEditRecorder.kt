package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.undo.EditRecorder

/**
 * Records the property changes of the given annotations while recording, as [AnnotationPropertyEdit]s.
 * Changes of the same property of the same annotation are merged into one edit going from the first
 * old value to the last new value; properties that end up unchanged are dropped.
 */
internal class AnnotationPropertyEditRecorder private constructor(
    private val annotations: List<Annotation>,
    onEditRecordedListener: OnEditRecordedListener,
) : EditRecorder<AnnotationPropertyEdit>(onEditRecordedListener) {

    override fun startRecording() {
        super.startRecording()
        for (annotation in annotations) {
            annotation.internal.properties.setOnPropertyChangeListener { key, oldValue, newValue ->
                addEditToCurrentRecordingSession(AnnotationPropertyEdit(annotation, key, oldValue, newValue))
            }
        }
    }

    override fun stopRecording() {
        for (annotation in annotations) {
            annotation.internal.properties.setOnPropertyChangeListener(null)
        }
        super.stopRecording()
    }

    override fun processEditsBeforeNotifyingListener() {
        val merged = LinkedHashMap<Triple<Int, Int, Int>, AnnotationPropertyEdit>()
        for (edit in edits) {
            val key = Triple(edit.pageIndex, edit.objectNumber, edit.propertyKey)
            val first = merged[key]
            merged[key] = if (first == null) {
                edit
            } else {
                AnnotationPropertyEdit(edit.pageIndex, edit.objectNumber, edit.propertyKey, first.oldValue, edit.newValue)
            }
        }
        edits = merged.values.filterTo(ArrayList()) { it.oldValue != it.newValue }
    }

    companion object {
        @JvmStatic
        fun forAnnotation(annotation: Annotation, onEditRecordedListener: OnEditRecordedListener) =
            AnnotationPropertyEditRecorder(listOf(annotation), onEditRecordedListener)

        @JvmStatic
        fun forAnnotations(annotations: List<Annotation>, onEditRecordedListener: OnEditRecordedListener) =
            AnnotationPropertyEditRecorder(ArrayList(annotations), onEditRecordedListener)
    }
}
