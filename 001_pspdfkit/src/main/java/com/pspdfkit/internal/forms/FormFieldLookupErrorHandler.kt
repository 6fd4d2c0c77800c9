package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

/** Logs errors that happened while looking up form fields. */
private class FormFieldLookupErrorHandler(private val formFieldFQN: String, private val providerIndex: Int) :
    Function<Throwable, MaybeSource<out FormField>> {
    /**
     * Errors are logged and converted to an empty result, so a failed lookup behaves like a field
     * that was not found.
     */
    override fun apply(throwable: Throwable): MaybeSource<out FormField> {
        PdfLog.e(
            "PSPDFKit.Forms",
            throwable,
            "Error while retrieving the field %s on page %d.",
            formFieldFQN,
            providerIndex,
        )
        // Completing empty keeps the stream alive; downstream sees no field instead of an error.
        return Maybe.empty()
    }
}
