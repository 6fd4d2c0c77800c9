package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils
import kotlin.jvm.internal.Ref

/**
 * Replaces the end line end while keeping the current start, which is reported through
 * firstLineEndRef.
 */
internal class EndLineEndUpdate(
    private val value: LineEndType,
    private val firstLineEndRef: Ref.ObjectRef<LineEndType>
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        // Null when the annotation has no line ends; then nothing is set and false is returned.
        val lineEnds1 = PresentationUtils.getLineEnds(it)
        // Keeps the start line end, and reports it back once the end line end was applied.
        return if (lineEnds1 != null && PresentationUtils.setLineEnds(
                it,
                lineEnds1.first as LineEndType,
                value
            )
        ) {
            // Written only after setLineEnds succeeded, so the reference stays untouched on
            // failure.
            firstLineEndRef.element = lineEnds1.first as LineEndType
            true
        } else false
    }
}
