package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/**
 * Applies only the preset's dash array, leaving style and effect unchanged.
 */
internal class BorderDashUpdate(
    private val value: BorderStylePreset
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        it.borderDashArray = value.dashArray
        return true
    }
}
