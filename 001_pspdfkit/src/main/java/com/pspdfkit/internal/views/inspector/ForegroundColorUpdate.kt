package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

/**
 * Sets the main color unconditionally, even when it equals the current one.
 */
internal class ForegroundColorUpdate(
    private val value: Int
) : Function1<Annotation, Boolean> {

    override fun invoke(it: Annotation): Boolean {
        it.color = value
        return true
    }
}
