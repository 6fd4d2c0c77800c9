package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

internal class BorderEffectUpdate(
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
