package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils
import kotlin.jvm.internal.Ref

/**
 * Replaces the start line end while keeping the current end, which is reported through
 * secondLineEndRef.
 */
internal class StartLineEndUpdate(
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
                lineEnds.second as LineEndType
            )
        ) {
            // Written only after setLineEnds succeeded, so the reference stays untouched on
            // failure.
            secondLineEndRef.element = lineEnds.second as LineEndType
            true
        } else false
    }
}
