package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/**
 * Applies only the preset's border style; dash and effect have their own updates.
 */
internal class BorderStyleUpdate(
    private val value: BorderStylePreset
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        it.borderStyle = value.borderStyle
        return true
    }
}
