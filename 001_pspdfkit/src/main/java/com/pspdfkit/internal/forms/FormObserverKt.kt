@file:JvmName("FormObserverKt")

package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField

/**
 * Matches on the annotation object number; the first match wins, and null means no element of this
 * field uses that object.
 */
internal fun FormField.getFormElement(annotationObjectNumber: Int): FormElement? {
    return formElements.firstOrNull { it.annotation.objectNumber == annotationObjectNumber }
}
