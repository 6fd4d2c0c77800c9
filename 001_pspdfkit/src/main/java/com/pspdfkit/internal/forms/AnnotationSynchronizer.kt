package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement
import io.reactivex.rxjava3.functions.Consumer

/**
 * Directly synchronizes the annotation associated with a form element.
 *
 * This works only if the annotation object is attached and will synchronize the state from native.
 */
private object AnnotationSynchronizer : Consumer<FormElement> {
    /**
     * A detached annotation is left untouched, so calling this on a not yet attached element has
     * no effect.
     */
    override fun accept(formElement: FormElement) {
        // Only resynchronize if the object is already attached.
        formElement.annotation.internal.synchronizeFromNativeObjectIfAttached()
    }
}
