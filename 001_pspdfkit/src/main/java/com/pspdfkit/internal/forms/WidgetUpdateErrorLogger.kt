package com.pspdfkit.internal.forms

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

/** Logs any errors that happen while processing the updates to a form element. */
private class WidgetUpdateErrorLogger(private val widgetID: Int, private val providerIndex: Int) : Consumer<Throwable> {
    /**
     * Only logs; the failing update is not retried and the error goes no further.
     */
    override fun accept(throwable: Throwable) {
        PdfLog.e(
            "PSPDFKit.Forms",
            throwable,
            "Error while processing the form element with id %s on page %d.",
            widgetID,
            providerIndex,
        )
    }
}
